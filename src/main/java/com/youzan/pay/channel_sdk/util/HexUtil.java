/*
 * Static helpers for a card terminal: they format amounts and fixed-width numbers, mask a card
 * number, and encrypt a 16-character block of track data on a PIN pad. They also convert between
 * hex text, ASCII digits and bytes, parse TLV hex into a tag-to-value map, and cut track data at
 * its separator. encryptPan relies on bytesToHex to turn the device's ciphertext back into text.
 * All methods share the two static DecimalFormat instances declared below.
 */
package com.youzan.pay.channel_sdk.util;

import com.unionpay.cloudpos.impl.HEX;
import com.unionpay.cloudpos.pinpad.KeyInfo;
import com.unionpay.cloudpos.pinpad.PINPadDevice;

import java.text.DecimalFormat;
import java.util.HashMap;

public class HexUtil {
    /**
     * Twelve zeros pad an integer to at least 12 digits, for example 123 becomes "000000000123";
     * wider numbers are printed in full.
     */
    private static DecimalFormat df =  new DecimalFormat("000000000000");// 通用数字  
    /**
     * Always two decimals, for example 1.5 becomes "1.50"; DecimalFormat rounds HALF_EVEN by
     * default.
     */
    private static DecimalFormat amt =  new DecimalFormat("0.00");// 数字 

    /**
     数字金额显示格式，例：1.00
     */
    public static String formatAmount(double f)
    {
        return amt.format(f);
    }

    /**
     * 默认输出12整数定长，从高位补0
     */
    public static String formatNumber(int n)
    {
        return df.format(n);
    }

    /**
     * 对pan进行掩码,6位BIN+掩盘+4位卡号
     * @param pan
     */
    public static String maskPan(String pan)
    {
        // The first 6 and last 4 characters are kept and the len-10 in between become '*', so a
        // 16-digit PAN gives 6 digits, 6 stars and 4 digits. Input shorter than 6 characters
        // throws StringIndexOutOfBoundsException.
        String _bin = pan.substring(0, 6);
        int _len = pan.length();
        String _num = pan.substring(_len-4, _len);
        StringBuilder _mask = new StringBuilder();
        for(int i=0;i<_len-10;i++)
        {
            _mask.append("*");
        }
        return (_bin+_mask.toString()+_num);
    }

    /**
     * 用密码键盘加密磁道数据末尾前的16位数据块，失败返回null
     */
    public static String encryptPan(String track, PINPadDevice device) {
        String result = null;
        try {
            device.open();
            if (track != null) {
                int tailLen;
                // An even-length track keeps 2 trailing characters outside the encrypted block and
                // an odd one keeps 1; the 16 characters just before that tail are encrypted. For
                // example, with length 38 the block is characters 20 to 35.
                if (track.length() % 2 == 0) {
                    tailLen = 2;
                } else {
                    tailLen = 1;
                }
                // The '=' separator is sent as 'D' so the block is valid hex; the 16 characters
                // become 8 bytes.
                byte[] encrypted = device.encryptData(new KeyInfo(0, 22, 24, 5),
                        HEX.hexToBytes(track.substring(track.length() - (tailLen + 16), track.length() - tailLen).replace("=", "D")));
                if (encrypted != null) {
                    String encryptedHex = bytesToHex(encrypted);
                    // The uppercase ciphertext hex replaces the block in place, and the prefix and
                    // the tail are kept. Any exception leaves result null, and the device is
                    // closed in finally in every case.
                    String merged = track.substring(0, track.length() - (tailLen + 16)) + encryptedHex
                            + track.substring(track.length() - tailLen, track.length());
                    result = merged;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                device.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps one ASCII hex digit to its nibble value; any other character is not rejected and falls
     * back to subtracting '0'.
     */
    private static byte calc(byte byteArray) {
        if (byteArray >= '0' && byteArray <= '9') {
            return (byte) (byteArray - '0');
        } else if (byteArray >= 'A' && byteArray <= 'F') {
            return (byte) (byteArray - 'A' + 10);
        } else if (byteArray >= 'a' && byteArray <= 'f') {
            return (byte) (byteArray - 'a' + 10);
        } else
            return (byte) (byteArray - '0');
    }
    /**
     * Packs two ASCII digits into each byte, high nibble first; with an odd length the last low
     * nibble is 0, so "123" gives {0x12, 0x30}.
     */
    public static byte[] asciiToBcd(byte[] asciiByteArray) {
        final byte[] hexByteArray;
        final int length;

        length = asciiByteArray.length;
        if (length % 2 == 1)
            hexByteArray = new byte[(length + 1) / 2];
        else
            hexByteArray = new byte[length / 2];

        // Each pass reads two input characters through j; the ternary stops j from running past
        // the end on odd input.
        for (int i = 0, j = 0; i < (length + 1) / 2; i++) {
            hexByteArray[i] = calc(asciiByteArray[j++]);
            hexByteArray[i] = (byte) ((hexByteArray[i] << 4)
                    + ((j >= length) ? 0x00 : calc(asciiByteArray[j++])));
        }

        return hexByteArray;
    }

    public static String bytesToHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Each nibble becomes '0'-'9' (48+) or uppercase 'A'-'F' (65+), so 0x3F gives "3F".
            int val1 = (char) ((data[i] & 0xF0) >> 4 & 0x0F);
            if (val1 > 9) {
                chars[i * 2] = (char) (val1 + 65 - 10);
            } else {
                chars[i * 2] = (char) (val1 + 48);
            }

            int val2 = (char) (data[i] & 0x0F);
            if (val2 > 9) {
                chars[i * 2 + 1] = (char) (val2 + 65 - 10);
            } else {
                chars[i * 2 + 1] = (char) (val2 + 48);
            }
        }

        return new String(chars);

    }

    public static byte[] hexToBytes(String src) {
        byte[] ret;
        // Each pair of characters is parsed as base 16; with an odd length the last character is
        // ignored, and non-hex text throws NumberFormatException.
        ret = new byte[src.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2),
                    16);

        }
        return ret;
    }

    /**
     * byte数组转为 字符串
     *
     * @param bArr
     * @return
     */
    public static String bytesToHexSpaced(byte[] bArr) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte byteChar : bArr) {
            // The & 0xFF mask keeps negative bytes from sign-extending. Each byte is written as
            // two lowercase digits followed by a space, the last one included, so {0x0A, 0xFF}
            // gives "0a ff ".
            String s = Integer.toHexString(byteChar & 0xFF);
            if (s.length() == 1)
                s = "0" + s;
            stringBuilder.append(s).append(' ');
        }
        return stringBuilder.toString();
    }

    /**
     * 验证string类型是否为null或者为空
     *
     * @param str
     * @return 为null或者为空返回true
     */
    public static boolean isNullOrEmpty(String str) {
        if (str == null || "".equals(str))
            return true;
        else
            return false;
    }


    /**
     * 解析tlv报文，返回tag-value Map
     *
     * @param tlv
     * @return
     */
    public static HashMap<String, String> parseTlvMap(String tlv) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        tlv = tlv.toUpperCase();
        // First bytes 9F, 5F, BF and DF start a two-byte tag (4 hex chars); any other tag is one
        // byte.
        String tag = tlv.substring(0, 2);
        if ("9F".equals(tag) || "5F".equals(tag) || "BF".equals(tag)
                || "DF".equals(tag)) {
            tag = tlv.substring(0, 4);
        }
        int seat = 0;
        seat = seat + tag.length();
        String lengthStr = tlv.substring(tag.length(), tag.length() + 2);
        // A set high bit marks the long form, where the low 7 bits count the length bytes that
        // follow.
        int longForm = Integer.parseInt(lengthStr, 16) & 0x80;
        if (longForm == 0) {
            seat = seat + lengthStr.length();
        } else {
            int nLen = Integer.parseInt(lengthStr, 16) & 0x7F;
            lengthStr = tlv.substring(tag.length() + lengthStr.length(), tag
                    .length() + lengthStr.length() + nLen * 2);
            // The +2 counts the hex chars of the first length byte. For example, "9F1F8103ABCDEF"
            // gives lengthStr "03", seat 8, value "ABCDEF" and finally seat 14.
            seat = seat + (lengthStr.length() + 2);

        }
        // seat counts the hex chars consumed so far. For example, "5F2A020156" gives tag "5F2A",
        // length 2, value "0156" and seat 10, which equals the input length, so the map is
        // returned.
        int length = Integer.parseInt(lengthStr, 16);
        String value = "";
        if (longForm == 0) {
            value = tlv.substring(tag.length() + 2, tag.length() + 2 + 2
                    * length);
        } else {
            value = tlv.substring(
                    tag.length() + 2 + lengthStr.length(),
                    tag.length() + 2 + lengthStr.length() + 2
                            * length);
        }
        seat = seat + value.length();
        dataMap.put(tag, value);
        String subTag = tag.substring(0, 2);
        int innerTag = Integer.parseInt(subTag, 16);
        // Bit 0x20 of the first tag byte marks a constructed object, whose value is parsed again
        // so that nested tags sit in the same flat map; a repeated tag keeps the last value put.
        if ((innerTag & 0x20) != 0) {
            dataMap.putAll(parseTlvMap(value));
        }
        if (seat == tlv.length()) {
            return dataMap;
        } else {
            // The remaining text is parsed recursively as the next TLV object at the same level.
            dataMap.putAll(parseTlvMap(tlv.substring(seat, tlv.length())));
        }
        return dataMap;
    }

    /**
     * 将string转换成byte，并打印出来
     *
     * @param input
     * @return
     */
    public static byte[] hexStringToBytesLogged(String input) {
        int len = input.length();
        // Odd input gets a leading '0', so "ABC" is read as "0ABC" and becomes {0x0A, 0xBC}.
        if (len % 2 != 0) {
            input = "0" + input;
            len = input.length();
        }
        byte[] data = new byte[len];
        byte[] temptdata = new byte[len >= 2 ? len / 2
                : len];
        byte[] cc = input.getBytes();
        for (int i = 0; i < input.length() / 2; i++) {
            int k = 0;
            // Digits map to 0-9 and lowercase letters to 10 and up; any other character is treated
            // as an uppercase letter.
            if (cc[i * 2] >= '0' && cc[i * 2] <= '9') {
                k = cc[i * 2] - '0';
            } else if (cc[i * 2] >= 'a' && cc[i * 2] <= 'z') {
                k = cc[i * 2] - 'a' + 10;
            } else {
                k = cc[i * 2] - 'A' + 10;
            }
            int t = k << 4;
            if (cc[i * 2 + 1] >= '0' && cc[i * 2 + 1] <= '9') {
                k = cc[i * 2 + 1] - '0';
            } else if (cc[i * 2 + 1] >= 'a' && cc[i * 2 + 1] <= 'z') {
                k = cc[i * 2 + 1] - 'a' + 10;
            } else {
                k = cc[i * 2 + 1] - 'A' + 10;
            }

            temptdata[i] = (byte) (t + k);
            // Each byte is also printed to standard output as two uppercase hex digits.
            System.out.format("%02X\n", temptdata[i]);
        }
        return temptdata;
    }

    public static String truncateAtDelimiter(String data){
        String result = null;
        // Returns the text before the first '=', or if there is none, before the first 'D' (the
        // form encryptPan gives '='). It returns null when neither is present, so
        // "6222021234=2512" gives "6222021234".
        int pos = data.indexOf('=');
        if(pos <0){
            pos = data.indexOf('D');
        }
        if(pos>=0){
            result = data.substring(0,pos);
        }
        return result;
    }
}
