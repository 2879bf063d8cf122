package com.youzan.pay.channel_sdk._8583;

/**
 * The MAC of a message did not check out (reported as -17).
 */
public class MacException extends RuntimeException {
    public MacException(String message) {
        super(message);
    }
}
