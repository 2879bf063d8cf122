package com.youzan.pay.sdk._8583;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Encodings of the ISO 8583 messages exchanged with the payment host, and the texts of its
 * response codes (field 39).
 */
public class ISO8583 {

    /**
     * How a field's content is encoded: BCD packs two digits in a byte, ASCII keeps one character a
     * byte.
     */
    public enum DataType {
        BCD, ASCII
    }

    /**
     * Length prefix of a field: none (fixed length), 2 digits (1 BCD byte) or 4 digits (2 BCD
     * bytes).
     */
    public enum LengthByte {
        L0, L2, L4
    }

    public static final DecimalFormat l2Format = new DecimalFormat("00");
    public static final DecimalFormat l4Format = new DecimalFormat("0000");
    public static final DecimalFormat subFieldLengthFormat = new DecimalFormat("00");

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final HashMap<String, String> responseMessages = new HashMap<>();

    static {
        responseMessages.put("00", "交易成功");
        responseMessages.put("01", "请持卡人与发卡银行联系");
        responseMessages.put("03", "无效商户");
        responseMessages.put("05", "发卡行不予承兑");
        responseMessages.put("12", "无效交易");
        responseMessages.put("13", "无效金额");
        responseMessages.put("14", "无效卡号");
        responseMessages.put("25", "未能找到原始交易");
        responseMessages.put("30", "报文格式错误");
        responseMessages.put("51", "余额不足");
        responseMessages.put("54", "过期的卡");
        responseMessages.put("55", "密码错误");
        responseMessages.put("58", "终端无效");
        responseMessages.put("61", "超出金额限制");
        responseMessages.put("94", "重复交易");
        responseMessages.put("96", "系统故障");
        responseMessages.put("97", "终端未登记");
        responseMessages.put("A0", "MAC校验错，请重新签到");
    }

    /**
     * Two characters a byte, each taken as a hex digit; '=' (the track 2 separator) becomes D. An
     * odd length gets a trailing 0, e.g. "123" gives 0x12 0x30.
     */
    public static byte[] toBcd(String digits) {
        if (digits.length() % 2 != 0) {
            digits = digits + "0";
        }
        byte[] buf = new byte[digits.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) ((nibble(digits.charAt(2 * i)) << 4) | nibble(digits.charAt(2 * i + 1)));
        }
        return buf;
    }

    private static int nibble(char c) {
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return (c - '0') & 0x0F;
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("GBK"));
    }

    public static byte[] toAscii(String text) {
        return toBytes(text);
    }

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String bytesToHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            chars[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX_DIGITS[data[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Null gives an empty array.
     */
    public static byte[] hexToBytes(String hex) {
        return hex == null ? new byte[0] : toBcd(hex);
    }

    public static byte[] keyToBytes(String key) {
        return hexToBytes(key);
    }

    /**
     * Null (no answer) gives "", an unknown code "交易失败" with the code.
     */
    public static String getResponseMessage(String code) {
        if (code == null) {
            return "";
        }
        String message = responseMessages.get(code);
        return message != null ? message : "交易失败(" + code + ")";
    }
}
