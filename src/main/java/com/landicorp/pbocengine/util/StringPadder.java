/*
 * Pads a string to a minimum length with a repeated character. When left is true the value stays
 * on the left and the padding goes after it, e.g. pad("12", true, '0', 5) gives "12000" and false
 * gives "00012". Values already long enough are returned unchanged, never cut.
 */
package com.landicorp.pbocengine.util;

public class StringPadder {
    public static String pad(String value, boolean left, char padChar, int length) {
        if (value.length() < length) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < length - value.length(); i++) {
                sb.append(padChar);
            }
            if (left) {
                sb.insert(0, value);
            } else {
                sb.append(value);
            }
            return sb.toString();
        } else {
            return value;
        }
    }
}
