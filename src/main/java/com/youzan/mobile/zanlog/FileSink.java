/*
 * Writes log lines through a FileLogger configured with the application context, and exposes the
 * stored text through getLogs.
 */
package com.youzan.mobile.zanlog;

import android.content.Context;
import android.util.Log;

import com.youzan.mobile.zanlog.internal.FileLogger;
import com.youzan.mobile.zanlog.internal.FileLoggerFactory;
import com.youzan.mobile.zanlog.internal.LogConfig;

public class FileSink implements LogSink {

    private FileLogger logger;

    public FileSink(Context context) {
        this.logger = FileLoggerFactory.builder()
                .config(LogConfig.builder()
                        .context(context.getApplicationContext())
                        .build())
                .build();
    }

    public String getLogs() {
        return logger.getLogs();
    }

    @Override
    public void log(int type, String tag, String message) {
        logger.log(type, tag, message);
    }

    // Only messages above DEBUG level are written
    @Override
    public boolean isLoggable(int type, String tag) {
        // With Android's levels, INFO and ERROR messages pass, while DEBUG and VERBOSE messages
        // are dropped.
        return type > Log.DEBUG;
    }
}
