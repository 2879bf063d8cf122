/*
 * Computes the MD5 digest of a string and renders it as lowercase hexadecimal: md5 encodes the
 * text to bytes and hashes them, bytesToHex walks the digest, and byteToHex turns each byte into
 * two characters.
 */
package com.britetra.huiyuanbao.pay.Bean;

import java.security.MessageDigest;

public class Md5Util {

    private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
            "e", "f" };

    /**
     * byte转16进制
     */
    private static String byteToHex(byte b) {
        // Java bytes are signed, so negative values are shifted into 0..255; e.g. -1 becomes 255,
        // giving d1 = 15 and d2 = 15, which is "ff".
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        // Each byte always yields two characters, so 10 gives "0a" and the output length stays
        // fixed.
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * 计算md5
     */
    public static String md5(String origin, String charsetname) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name falls back to the platform default encoding, so the
            // same text can hash differently on devices with other defaults.
            if (charsetname == null || "".equals(charsetname))
                resultString = bytesToHex(md.digest(resultString.getBytes()));
            else
                resultString = bytesToHex(md.digest(resultString.getBytes(charsetname)));
        } catch (Exception exception) {
            exception.printStackTrace();

        }
        return resultString;
    }

    /**
     * byte数组转16进制
     */
    private static String bytesToHex(byte[] bytes) {
        // A 16-byte MD5 digest yields a 32-character string.
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(byteToHex(bytes[i]));
        }
        return md5str.toString();
    }
}
