package com.youzan.pay.sdk.util;

import com.youzan.pay.sdk._8583.ISO8583;

/**
 * Byte helpers for the communication log.
 */
public class ByteUtil {

    public static String toHexString(byte[] data) {
        return ISO8583.bytesToHex(data);
    }
}
