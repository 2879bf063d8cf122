package com.youzan.mobile.zannet.exception;

/**
 * A failed request as the subscribers see it: code 1001 network, 1101 bad reply, -1 other, or the
 * server's own error code; data is the server's payload, when it sent one.
 */
public class NetException extends RuntimeException {
    public int code;
    public String data;

    public NetException(String msg, int code) {
        this(msg, code, null);
    }

    public NetException(String msg, int code, String data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
