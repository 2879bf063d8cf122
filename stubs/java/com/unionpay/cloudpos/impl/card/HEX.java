/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): its hex helper for
 * card data.
 */
package com.unionpay.cloudpos.impl.card;

public class HEX {
    public static String bytesToHex(byte[] data) {
        return com.unionpay.cloudpos.impl.HEX.bytesToHex(data);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
