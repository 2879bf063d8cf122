/*
 * Writes the push library's log lines through android.util.Log at info, warn, debug and error
 * level, each under the caller's tag with "ZanPush." in front, so info("PushSDKManager", ...) logs
 * under "ZanPush.PushSDKManager".
 */
package com.youzan.zanpush;

import android.util.Log;

/**
 * Log output of the push library, under one tag prefix.
 */
public class ZanPushLog {
    private static final String TAG_PREFIX = "ZanPush.";

    public static void info(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(TAG_PREFIX + tag, msg, throwable);
    }
}
