package com.youzan.mobile.zanlog.internal;

/**
 * Prints one formatted message; type is an android.util.Log level.
 */
public interface LogPrinter {
    void log(int type, String tag, String msg);
}
