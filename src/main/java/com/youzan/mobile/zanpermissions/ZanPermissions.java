/*
 * Wraps Android runtime permissions for a host that is either a support Fragment or an Activity,
 * picking the Fragment or ActivityCompat call at each step. A request goes out directly or after a
 * rationale dialog. The host's result is later fed to onRequestPermissionsResult, which sorts
 * permissions into granted and denied lists, notifies PermissionCallback receivers and, only when
 * nothing was denied, runs their @AfterPermissionGranted methods by reflection. Denials can then
 * go to checkDeniedPermissionsNeverAskAgain, which leads the user to the app settings through
 * showSettingsDialog.
 */
package com.youzan.mobile.zanpermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission helper. A host is an Activity or a support Fragment: it requests through
 * here and hands its onRequestPermissionsResult back to onRequestPermissionsResult, which tells
 * its PermissionCallback and runs its @AfterPermissionGranted method.
 */
public class ZanPermissions {

    private static final String TAG = "ZanPermissions";
    /** Request code of the app settings screen opened by the settings dialog. */
    public static final int SETTINGS_REQUEST_CODE = 16061;

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A host that is neither a support Fragment nor an Activity fails the cast with
     * ClassCastException; a Fragment request routes the result to the fragment's own
     * onRequestPermissionsResult.
     */
    public static void requestPermissions(Object host, int requestCode, String... perms) {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        }
    }

    /**
     * Asks for the permissions, first showing the rationale when the system says one is due.
     * Cancelling the rationale counts as a denial.
     */
    public static void requestPermissions(final Object host, String rationale, final int requestCode,
            final String... perms) {
        boolean showRationale = false;
        // |= does not short-circuit, so every permission is checked, and one permission needing a
        // rationale shows the dialog for the whole group, e.g. CAMERA false and CONTACTS true
        // gives true.
        for (String perm : perms) {
            showRationale |= shouldShowRationale(host, perm);
        }
        if (!showRationale) {
            requestPermissions(host, requestCode, perms);
            return;
        }
        // The dialog is built on the Fragment's Activity for a Fragment host and cannot be
        // dismissed with Back, so the user must pick one of the two buttons.
        new AlertDialog.Builder(getActivity(host))
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(host, requestCode, perms);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hosts that do not implement PermissionCallback hear nothing on cancel;
                        // the callback gets a fresh mutable list of all requested permissions, not
                        // only those that needed a rationale.
                        if (host instanceof PermissionCallback) {
                            ((PermissionCallback) host).onPermissionsDenied(requestCode,
                                    new ArrayList<>(Arrays.asList(perms)));
                        }
                    }
                })
                .show();
    }

    /**
     * Splits the results into granted and denied, tells each PermissionCallback receiver, and when
     * all were granted runs the receivers' methods annotated with this request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are read by the same index, so grantResults must be at
        // least as long as permissions; any result other than PERMISSION_GRANTED counts as denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Every receiver is handed the same two list objects, so a change one callback makes to
        // them is seen by the receivers after it.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallback) {
                // Empty lists are never delivered: with CAMERA granted and LOCATION denied, the
                // callback gets onPermissionsGranted([CAMERA]) and then
                // onPermissionsDenied([LOCATION]), in that order.
                if (!granted.isEmpty()) {
                    ((PermissionCallback) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallback) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Runs for receivers that are not PermissionCallback too. In the example above nothing
            // runs, and an empty permissions array leaves granted empty, so nothing runs either.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * When one of the denied permissions may no longer be asked for (the system shows no
     * rationale for it), shows the settings dialog and returns true; otherwise returns false.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(Object host, String rationale,
            int positiveRes, int negativeRes, List<String> deniedPerms,
            PermissionDialogListener listener) {
        // Stops at the first permission the system gives no rationale for, so the dialog shows at
        // most once per call; an empty list returns false.
        for (String perm : deniedPerms) {
            if (!shouldShowRationale(host, perm)) {
                showSettingsDialog(host, rationale, positiveRes, negativeRes, deniedPerms, listener);
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user to grant the permissions in the app settings. Confirming goes to the
     * listener, or without one opens the settings screen for SETTINGS_REQUEST_CODE.
     */
    public static void showSettingsDialog(final Object host, String rationale, int positiveRes,
            int negativeRes, List<String> perms, final PermissionDialogListener listener) {
        final Activity activity = getActivity(host);
        showDialog(activity, rationale, positiveRes, negativeRes, new PermissionDialogListener() {
            @Override
            public void onConfirm() {
                // A supplied listener replaces the default action entirely; the settings screen
                // opens only when no listener is given.
                if (listener != null) {
                    listener.onConfirm();
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // Starting from a Fragment host makes the fragment's onActivityResult receive
                // SETTINGS_REQUEST_CODE when the settings screen returns.
                if (host instanceof Fragment) {
                    ((Fragment) host).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                } else {
                    activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public static void showRationaleDialog(Activity activity, String rationale, int positiveRes,
            int negativeRes, List<String> perms, PermissionDialogListener listener) {
        // Unlike showSettingsDialog, this adds no default action, so with a null listener both
        // buttons only close the dialog.
        showDialog(activity, rationale, positiveRes, negativeRes, listener);
    }

    private static void showDialog(Activity activity, String message, int positiveRes,
            int negativeRes, final PermissionDialogListener listener) {
        // Not cancelable, so a decision must go through one of the buttons; positiveRes and
        // negativeRes are string resource ids for the button labels.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    private static boolean shouldShowRationale(Object host, String perm) {
        if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
    }

    private static Activity getActivity(Object host) {
        return host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Walks from the receiver's class up through its superclasses, stopping before Object, so
        // annotated methods declared in a base class run as well.
        for (Class<?> clazz = receiver.getClass(); clazz != null && clazz != Object.class;
                clazz = clazz.getSuperclass()) {
            // getDeclaredMethods includes private methods but has no set order, so several methods
            // sharing a code run subclass first and in no fixed order within one class.
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation == null || annotation.value() != requestCode) {
                    continue;
                }
                try {
                    // Lets a private annotated method be invoked; it is called with no arguments.
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    // Handed to PermissionLogger.logCrash and skipped, and the remaining methods
                    // still run.
                    PermissionLogger.logCrash(TAG, "cannot run " + method.getName(), e);
                } catch (InvocationTargetException e) {
                    // An exception thrown inside the annotated method is unwrapped and rethrown,
                    // which ends the loop, so later annotated methods do not run.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
