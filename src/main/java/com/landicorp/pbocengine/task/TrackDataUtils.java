/*
 * Splits a magnetic track string at its separator. The text before it is the PAN, getExpiry reads
 * the four characters after it, and getServiceCode reads the three after those. A null, empty or
 * separator-less track gives an empty string from each extractor.
 */
package com.landicorp.pbocengine.task;

/**
 * 磁道数据解析工具。
 */
public final class TrackDataUtils {

    /**
     * 磁道数据是否包含分隔符。
     */
    public static boolean hasSeparator(String track) {
        return indexOfSeparator(track) != -1;
    }

    /**
     * 提取PAN（主账号）。
     */
    public static String getPan(String track) {
        int sepIndex = indexOfSeparator(track);
        return sepIndex == -1 ? "" : track.substring(0, sepIndex);
    }

    /**
     * 跳过分隔符后的4位，提取随后的3位字符。
     */
    public static String getServiceCode(String track) {
        int sepIndex = indexOfSeparator(track);
        if (sepIndex == -1) {
            return "";
        }
        // Skips the separator plus four characters. With "1234=25121010" the separator is at 4, so
        // start is 9 and the result is "101".
        int start = sepIndex + 5;
        int end = start + 3;
        if (end > track.length()) {
            return "";
        }
        return track.substring(start, end);
    }

    /**
     * 提取分隔符后的4位字符。
     */
    public static String getExpiry(String track) {
        int sepIndex = indexOfSeparator(track);
        int start = sepIndex + 1;
        int end = start + 4;
        // start equals 0 exactly when indexOfSeparator returned -1, so this one test also covers a
        // null or empty track.
        if (start == 0 || end > track.length()) {
            return "";
        }
        return track.substring(start, end);
    }

    /**
     * 当字符串长度为2时在前面补零。
     */
    public static String padLeftZero(String value) {
        // Only length 2 is padded: "12" becomes "012", while null, "1" or "123" come back
        // unchanged.
        if (value != null && value.length() == 2) {
            return "0" + value;
        }
        return value;
    }

    // 分隔符优先取'='，没有时取'D'
    private static int indexOfSeparator(String track) {
        if (track == null || track.isEmpty()) {
            return -1;
        }
        // '=' is tried first and 'D' only when there is no '=' at all, so "12D3=4" splits at the
        // '='.
        int sepIndex = track.indexOf('=');
        if (sepIndex < 0) {
            sepIndex = track.indexOf('D');
        }
        return sepIndex;
    }
}
