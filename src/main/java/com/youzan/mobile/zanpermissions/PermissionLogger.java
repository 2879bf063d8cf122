/*
 * Logging helpers for debug builds. Each static method writes to Android's Log only while
 * debugEnabled is true and the message is non-empty. The flag starts false, and nothing in this
 * class sets it.
 */
package com.youzan.mobile.zanpermissions;

import android.text.TextUtils;
import android.util.Log;

public class PermissionLogger {

    private static boolean debugEnabled = false;

    public static void warn(String tag, String msg) {
        if (PermissionLogger.debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void logCrash(String tag, String message, Throwable e) {
        // The message only decides whether anything is logged; the written text is the fixed
        // prefix plus the throwable.
        if (PermissionLogger.debugEnabled && !TextUtils.isEmpty(message)) {
            Log.e(tag, "crash log: ", e);
        }
    }
}
