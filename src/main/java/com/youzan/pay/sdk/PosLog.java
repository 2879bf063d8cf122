package com.youzan.pay.sdk;

import com.youzan.mobile.zanlog.ZanLog;

/**
 * All output goes through ZanLog; only log keeps the bare "youzan-pos" tag, the others
 * put the topic in brackets.
 */
public class PosLog {

    public static void log(String topic, Object value) {
        ZanLog.error("youzan-pos", topic + " %s", value);
    }

    public static void debug(String topic, String value) {
        if (isEnabled()) {
            ZanLog.info("youzan-pos[" + topic + "]", value);
        }
    }

    public static void error(String topic, String action, Throwable throwable) {
        ZanLog.error("youzan-pos[" + topic + "]", throwable, action);
    }

    /**
     * Always true, so debug and info always log, and both go through the same ZanLog.info call.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static void info(String topic, String value) {
        if (isEnabled()) {
            ZanLog.info("youzan-pos[" + topic + "]", value);
        }
    }

    public static void warn(String topic, String value) {
        ZanLog.error("youzan-pos[" + topic + "]", value);
    }

}
