/*
 * Forwards every message to the printer obtained from PrinterProvider when the sink is built, and
 * accepts every level and tag unless a subclass overrides isLoggable.
 */
package com.youzan.mobile.zanlog;

import com.youzan.mobile.zanlog.internal.LogPrinter;
import com.youzan.mobile.zanlog.internal.PrinterProvider;

public class DelegatingSink implements LogSink {

    private final LogPrinter delegate;

    public DelegatingSink() {
        delegate = PrinterProvider.getInstance().getPrinter();
    }

    @Override
    public void log(int type, String tag, String message) {
        delegate.log(type, tag, message);
    }

    @Override
    public boolean isLoggable(int type, String tag) {
        return true;
    }

}
