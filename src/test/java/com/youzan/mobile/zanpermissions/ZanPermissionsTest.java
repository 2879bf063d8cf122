/*
 * Checks ZanPermissions' request flow through HostActivity. requestPermissions asks for the camera
 * with code 7, and the helper feeds back the system's answer. onRequestPermissionsResult forwards
 * to ZanPermissions, which calls onPermissionsGranted or onPermissionsDenied and, when granted,
 * the method marked @AfterPermissionGranted(7). A third test shows
 * checkDeniedPermissionsNeverAskAgain shows a dialog only when no rationale is due, and that the
 * dialog's positive button opens the app details settings.
 */
package com.youzan.mobile.zanpermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZanPermissionsTest {

    /** A screen that asks for the camera the way the app's screens do. */
    public static class HostActivity extends Activity implements PermissionCallback {
        /**
         * Stay false or null unless the matching callback runs, so the tests can tell which paths
         * were taken.
         */
        boolean afterGranted;
        List<String> granted;
        List<String> denied;

        /**
         * The 7 matches the request code passed in requestCamera; a different code would leave
         * this method uncalled.
         */
        @AfterPermissionGranted(7)
        private void onCameraGranted() {
            afterGranted = true;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> list) {
            granted = list;
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> list) {
            denied = list;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Without this forwarding, none of the callbacks above would run.
            ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Requests the camera with code 7, then plays back the system's answer to that request.
     */
    private HostActivity requestCamera() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        ZanPermissions.requestPermissions(activity, 7, Manifest.permission.CAMERA);
        // The system's answer, as it hands it to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each result is the permission's current state, which the tests fix beforehand by
            // granting or denying it app-wide.
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    @Test
    public void grantedRequestRunsAnnotatedMethod() {
        // Granted app-wide before the request, so the replayed answer is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HostActivity activity = requestCamera();
        assertTrue(ZanPermissions.hasPermissions(activity, Manifest.permission.CAMERA));
        assertTrue(activity.afterGranted);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), activity.granted);
        // A fully granted request must not also call onPermissionsDenied.
        assertNull(activity.denied);
    }

    @Test
    public void deniedRequestReachesOnPermissionsDenied() {
        // Denied before the request, so the replayed answer is a denial and the annotated method
        // stays uncalled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        HostActivity activity = requestCamera();
        assertFalse(activity.afterGranted);
        assertNull(activity.granted);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), activity.denied);
    }

    @Test
    public void neverAskAgainShowsSettingsDialogOnlyWithoutRationale() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        List<String> denied = Collections.singletonList(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With a rationale due, the permission is not treated as never-ask-again: the call returns
        // false and shows no dialog.
        assertFalse(ZanPermissions.checkDeniedPermissionsNeverAskAgain(activity, "rationale",
                android.R.string.ok, android.R.string.cancel, denied, null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Without a rationale the denial counts as never-ask-again, so the call returns true and
        // shows the dialog.
        assertTrue(ZanPermissions.checkDeniedPermissionsNeverAskAgain(activity, "rationale",
                android.R.string.ok, android.R.string.cancel, denied, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the click's settings launch is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The settings screen is opened with startActivityForResult, so it appears among
        // started-for-result intents.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
