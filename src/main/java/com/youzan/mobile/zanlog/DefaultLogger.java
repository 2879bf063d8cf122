/*
 * Fans each log call out to the registered sinks. The level methods format the message. dispatch
 * then appends any throwable's text, replaces an empty result, and hands the line to every sink
 * whose isLoggable accepts the level and tag.
 */
package com.youzan.mobile.zanlog;

import android.text.TextUtils;
import android.util.Log;

import com.youzan.mobile.zanlog.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

class DefaultLogger implements Logger2 {

    private final List<LogSink> sinks = new ArrayList<>();

    /**
     * With no arguments the text is returned as is, so a '%' in it is not read as a format
     * specifier.
     */
    private String format(String format, Object... args) {
        return (args == null || args.length == 0)
                ? format : String.format(format, args);
    }

    private synchronized void logFormatted(
            int type,
            Throwable t,
            String tag,
            String message,
            Object... args) {
        dispatch(type, tag, format(message, args), t);
    }

    public synchronized void dispatch(int type, String tag, String message, Throwable t) {
        String formatted = message;
        // For example, message "timeout" with a throwable becomes "timeout : " followed by the
        // throwable's log string.
        if (t != null && formatted != null) {
            formatted += " : " + LogUtils.toLogString(t);
        }
        if (t != null && formatted == null) {
            formatted = LogUtils.toLogString(t);
        }

        // Replace null or empty message
        if (TextUtils.isEmpty(formatted)) {
            formatted = "Empty/NULL log message";
        }

        // Sinks are called in the order they were added.
        for (LogSink sink : sinks) {
            if (sink.isLoggable(type, tag)) {
                sink.log(type, tag, formatted);
            }
        }
    }

    public void addSink(LogSink logSink) {
        sinks.add(logSink);
    }

    /**
     * No format arguments are passed, so the value's string form is logged unchanged.
     */
    public void debug(String tag, Object value) {
        logFormatted(Log.DEBUG, null, tag, LogUtils.toLogString(value));
    }

    public void error(String tag, String message, Object... args) {
        error(tag, null, message, args);
    }

    public void error(String tag, Throwable t, String message, Object... args) {
        logFormatted(Log.ERROR, t, tag, message, args);
    }

    public void info(String tag, String message, Object... args) {
        logFormatted(Log.INFO, null, tag, message, args);
    }
}
