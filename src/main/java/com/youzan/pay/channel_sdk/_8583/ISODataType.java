package com.youzan.pay.channel_sdk._8583;

/**
 * How a field's value is encoded: packed BCD digits or ASCII bytes.
 */
public enum ISODataType {
    BCD,
    ASCII
}
