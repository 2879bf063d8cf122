/*
 * Keeps one shared LogPrinter that passes each message straight to logcat.
 */
package com.youzan.mobile.zanlog.internal;

import android.util.Log;

/**
 * Hands out the printer that DelegatingSink sends messages to: logcat.
 */
public class PrinterProvider {

    private static final PrinterProvider INSTANCE = new PrinterProvider();

    private final LogPrinter printer = new LogPrinter() {
        @Override
        public void log(int type, String tag, String msg) {
            // type is used as the logcat priority, so callers pass one of the android.util.Log
            // level constants such as Log.INFO.
            Log.println(type, tag, msg);
        }
    };

    public static PrinterProvider getInstance() {
        return INSTANCE;
    }

    public LogPrinter getPrinter() {
        return printer;
    }
}
