package com.youzan.mobile.zanlog.util;

import android.util.Log;

public class LogUtils {

    /**
     * A throwable becomes its stack trace; anything else its String.valueOf.
     */
    public static String toLogString(Object value) {
        if (value instanceof Throwable) {
            return Log.getStackTraceString((Throwable) value);
        }
        return String.valueOf(value);
    }
}
