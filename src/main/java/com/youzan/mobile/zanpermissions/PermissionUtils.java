/*
 * Keeps an Activity-typed static API whose four methods each forward their arguments unchanged to
 * the ZanPermissions method of the same name and return its result, so callers of either class get
 * identical behavior.
 */
package com.youzan.mobile.zanpermissions;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * The older name of the permission helper; every call is handed on to ZanPermissions.
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... perms) {
        return ZanPermissions.hasPermissions(context, perms);
    }

    /**
     * Binds to the ZanPermissions overload that takes no rationale string, so the system prompt
     * appears at once with no dialog first.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        ZanPermissions.requestPermissions(activity, requestCode, perms);
    }

    public static boolean checkDeniedPermissionsNeverAskAgain(Activity activity, String rationale,
            int positiveRes, int negativeRes, List<String> deniedPerms,
            PermissionDialogListener listener) {
        return ZanPermissions.checkDeniedPermissionsNeverAskAgain(activity, rationale, positiveRes,
                negativeRes, deniedPerms, listener);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults, Object... receivers) {
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
    }
}
