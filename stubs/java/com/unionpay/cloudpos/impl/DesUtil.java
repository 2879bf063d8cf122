/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the key arithmetic of its PIN
 * pad, also used by the payment-host stand-in and the Sunmi payment-app stand-in, which must agree
 * with it. Triple DES (two-key) in ECB for keys and data, CBC-MAC with a zero IV, ISO 9564
 * format-0 PIN blocks.
 */
package com.unionpay.cloudpos.impl;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesUtil {
    /**
     * The master key injected into the test terminals (settings cloudpos.masterKey on the PIN pad,
     * payhost.masterKey on the host) unless a setting names another.
     */
    public static final String TEST_MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    private DesUtil() {
    }

    private static SecretKeySpec key(byte[] key) {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        return new SecretKeySpec(k, "DESede");
    }

    /**
     * key: 16 bytes; data: a multiple of 8 bytes.
     */
    public static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key(key));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Last block of the CBC encryption of data, zero-padded to 8 bytes.
     */
    public static byte[] mac(byte[] key, byte[] data) {
        try {
            byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(new byte[8]));
            byte[] out = cipher.doFinal(padded);
            return Arrays.copyOfRange(out, out.length - 8, out.length);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * First 4 bytes of the key's encryption of zeros.
     */
    public static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(ecb(key, new byte[8], true), 4);
    }

    /**
     * Clear format-0 block: 0, length, PIN, F-filled, XOR the 12 rightmost PAN digits without the
     * check digit.
     */
    public static byte[] pinBlock(String pin, String pan) {
        StringBuilder field = new StringBuilder(String.format("0%X%s", pin.length(), pin));
        while (field.length() < 16) {
            field.append('F');
        }
        byte[] block = hex(field.toString());
        byte[] panBlock = panBlock(pan);
        for (int i = 0; i < 8; i++) {
            block[i] ^= panBlock[i];
        }
        return block;
    }

    /**
     * The PIN in a clear format-0 block, or null if the block is not one for this PAN.
     */
    public static String pinFromBlock(byte[] block, String pan) {
        byte[] panBlock = panBlock(pan);
        byte[] field = new byte[8];
        for (int i = 0; i < 8; i++) {
            field[i] = (byte) (block[i] ^ panBlock[i]);
        }
        String text = HEX.bytesToHex(field);
        int length = Character.digit(text.charAt(1), 16);
        if (text.charAt(0) != '0' || length < 4 || length > 12 || !text.substring(2 + length).matches("F*")) {
            return null;
        }
        return text.substring(2, 2 + length);
    }

    private static byte[] panBlock(String pan) {
        String digits = pan.substring(0, pan.length() - 1);
        digits = "000000000000" + digits;
        return hex("0000" + digits.substring(digits.length() - 12));
    }

    public static byte[] hex(String hex) {
        return com.unionpay.cloudpos.impl.card.HEX.hexToBytes(hex);
    }
}
