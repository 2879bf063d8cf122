/*
 * Maps response code strings to Chinese texts shown to the user, through one static lookup table
 * filled once when the class loads.
 */
package com.youzan.pay.channel_sdk._8583;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts for the host's response codes (field 39) and the channel's own negative codes.
 */
public class Iso8583Codes {
    /**
     * Written only by the static block below, then only read.
     */
    private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("00", "交易成功");
        DESCRIPTIONS.put("12", "无效交易");
        DESCRIPTIONS.put("14", "无效卡号");
        DESCRIPTIONS.put("25", "找不到原始交易");
        DESCRIPTIONS.put("51", "余额不足");
        DESCRIPTIONS.put("55", "密码错误");
        DESCRIPTIONS.put("A0", "MAC校验错，请重新签到");
        DESCRIPTIONS.put("K3", "密钥失效，请重新签到");
        DESCRIPTIONS.put("-1", "交易异常");
        DESCRIPTIONS.put("-11", "连接服务器失败");
        DESCRIPTIONS.put("-15", "交易超时");
        DESCRIPTIONS.put("-17", "终端MAC校验错误");
        DESCRIPTIONS.put("-19", "未收到后台响应");
        DESCRIPTIONS.put("-21", "已重新签到，请重新交易");
    }

    public static String getDescription(String code) {
        String text = DESCRIPTIONS.get(code);
        // Unknown codes fall back to a generic failure text with the code appended, e.g. "99"
        // gives "交易失败(99)", and a null code gives "交易失败(null)".
        return text != null ? text : "交易失败(" + code + ")";
    }

    public static String getMessage(String code) {
        return getDescription(code);
    }
}
