/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): its hex helper.
 */
package com.unionpay.cloudpos.impl;

public class HEX {
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        return com.unionpay.cloudpos.impl.card.HEX.hexToBytes(hex);
    }
}
