package com.britetra.huiyuanbao.pay.iso8583util;

/**
 * How a field value is packed: two digits a byte, or one character a byte.
 */
public enum ISODataType {
    BCD, ASCII
}
