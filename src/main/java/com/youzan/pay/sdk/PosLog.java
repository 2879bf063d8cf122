package com.youzan.pay.sdk;

import com.youzan.mobile.zanlog.c;

/**
 * All output goes through the zanlog class c; only log keeps the bare "youzan-pos" tag, the others
 * put the topic in brackets.
 */
public class PosLog {

    public static void log(String topic, Object value) {
        c.a("youzan-pos", topic, value);
    }

    public static void debug(String topic, String value) {
        if (isEnabled()) {
            c.b("youzan-pos[" + topic + "]", value);
        }
    }

    public static void error(String topic, String action, Throwable throwable) {
        c.a("youzan-pos[" + topic + "]", action, throwable);
    }

    /**
     * Always true, so debug and info always log, and both go through the same c.b call.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static void info(String topic, String value) {
        if (isEnabled()) {
            c.b("youzan-pos[" + topic + "]", value);
        }
    }

    public static void warn(String topic, String value) {
        c.a("youzan-pos[" + topic + "]", value);
    }

}
