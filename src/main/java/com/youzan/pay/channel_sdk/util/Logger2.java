package com.youzan.pay.channel_sdk.util;

import com.youzan.mobile.zanlog.ZanLog;

/**
 * The channel's log, through ZanLog as the pay SDK's PosLog: log keeps the bare "youzan-pos" tag,
 * the others put the topic in brackets.
 */
public class Logger2 {

    public static void log(String topic, String value) {
        ZanLog.error("youzan-pos", topic + " %s", value);
    }

    public static void debug(String topic, String value) {
        ZanLog.info("youzan-pos[" + topic + "]", value);
    }

    public static void info(String topic, String value) {
        ZanLog.info("youzan-pos[" + topic + "]", value);
    }

    public static void warn(String topic, String value) {
        ZanLog.error("youzan-pos[" + topic + "]", value);
    }

    public static void error(String topic, Throwable throwable) {
        error(topic, "", throwable);
    }

    public static void error(String topic, String action, Throwable throwable) {
        ZanLog.error("youzan-pos[" + topic + "]", throwable, action);
    }
}
