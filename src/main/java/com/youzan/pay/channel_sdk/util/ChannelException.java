package com.youzan.pay.channel_sdk.util;

/**
 * A failure of the channel (device or exchange with the host); unchecked.
 */
public class ChannelException extends RuntimeException {
    private ChannelException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ChannelException wrap(Throwable cause, String message) {
        return new ChannelException(message, cause);
    }

    public static ChannelException create(String message) {
        return new ChannelException(message, null);
    }
}
