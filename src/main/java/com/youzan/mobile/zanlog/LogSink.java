/*
 * Contract for a log destination: a level-and-tag filter plus a writer.
 */
package com.youzan.mobile.zanlog;

interface LogSink {

    void log(int type, String tag, String message);

    boolean isLoggable(int type, String tag);
}
