/*
 * Static facade over one DefaultLogger. init attaches a file sink and a debug-only printer sink.
 * Before init runs, messages reach a logger with no sinks and are dropped, and getLogs returns an
 * empty string.
 */
package com.youzan.mobile.zanlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;

public final class ZanLog {

    private static Logger2 logger = new DefaultLogger();
    private static FileSink fileSink = null;
    private static DelegatingSink debugLogger = null;

    public static String getLogs() {
        return fileSink != null ? fileSink.getLogs() : "";
    }

    public static void init(@NonNull Context context) {
        // The null checks turn repeated init calls into no-ops, so the sinks are never registered
        // twice.
        if (fileSink == null && debugLogger == null) {
            final Context appContext = context.getApplicationContext();
            fileSink = new FileSink(context);
            // The debuggable flag is read on each isLoggable call, not cached.
            debugLogger = new DelegatingSink() {
                @Override
                public boolean isLoggable(int type, String tag) {
                    // Only enabled for debuggable builds
                    return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                }
            };
            // The file sink is registered first, so it receives each message before the printer
            // does.
            logger.addSink(fileSink);
            logger.addSink(debugLogger);
        }
    }

    public static void debug(String tag, Object msg) {
        logger.debug(tag, msg);
    }

    public static void error(String tag, String message, Object... args) {
        logger.error(tag, message, args);
    }

    public static void error(String tag, Throwable t, String message, Object... args) {
        logger.error(tag, t, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        logger.info(tag, message, args);
    }
}
