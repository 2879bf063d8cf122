package com.youzan.cashier.support.core;

/**
 * A device failure with its print result code: 1 not connected, 2 out of paper, 3 not supported,
 * 4 busy, 5 I/O error, -1 unknown.
 */
public class DeviceException extends RuntimeException {

    private final int code;

    public DeviceException(Throwable cause) {
        this(-1, cause);
    }

    public DeviceException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
