/*
 * Logging entry points: register sinks, then log debug values or formatted info and error
 * messages, optionally with a throwable.
 */
package com.youzan.mobile.zanlog;

public interface Logger2 {

    void addSink(LogSink logSink);

    void debug(String tag, Object value);

    void error(String tag, String message, Object... args);

    void error(String tag, Throwable t, String message, Object... args);

    void info(String tag, String message, Object... args);
}
