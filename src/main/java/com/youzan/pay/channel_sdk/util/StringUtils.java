/*
 * Null-tolerant string helpers: right-padding to a width with a character or a repeated string,
 * and checks for null or empty.
 */
package com.youzan.pay.channel_sdk.util;

public class StringUtils {

    private static abstract class Placeholder {
    }

    private static final Placeholder sentinelA = new Placeholder() {
    };

    private static final Placeholder sentinelB = new Placeholder() {
    };

    private static final Placeholder sentinelC = new Placeholder() {
    };

    private static final Placeholder sentinelD = new Placeholder() {
    };

    /**
     * Right-pad with spaces
     *
     * @param str
     * @param size
     * @return
     */
    public static String padRight(String str, int size) {
        return padRight(str, size, ' ');
    }

    /**
     * Right-pad with a specific char
     *
     * @param str
     * @param size
     * @param padChar
     * @return
     */
    public static String padRight(String str, int size, char padChar) {
        // A null string returns null. The delegate is called only when the string is shorter than
        // size.
        if (str == null)
            return null;

        int padLength = size - str.length();
        if (padLength > 0) {
            str = padRight(str, size, String.valueOf(padChar));
        }

        return str;
    }

    /**
     * Right-pad with a specific string
     *
     * @param str
     * @param size
     * @param padStr
     * @return
     */
    public static String padRight(String str, int size, String padStr) {
        String result;

        if (str == null)
            return null;

        // A null or empty pad string becomes a single space, so the loop below never divides by
        // zero.
        if (padStr == null || padStr.length() == 0) {
            padStr = " ";
        }

        int strLen = padStr.length();
        int pads = size - str.length();

        // A string already size long or longer is returned unchanged, not truncated.
        if (pads <= 0) {
            result = str;
        } else if (pads == strLen) {
            result = str.concat(padStr);
        } else if (pads < strLen) {
            result = str.concat(padStr.substring(0, pads));
        } else {
            // The pad string is repeated cyclically, so ("AB", 7, "xyz") gives five pad chars
            // "xyzxy" and returns "ABxyzxy".
            char[] padding = new char[pads];
            char[] padChars = padStr.toCharArray();
            for (int i = 0; i < pads; i++) {
                padding[i] = padChars[i % strLen];
            }
            result = str.concat(new String(padding));
        }

        return result;
    }


    /**
     * 字符串空判断
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(final String str) {
        // Only null and "" count as empty; whitespace such as " " does not.
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

}
