/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos;

public class DeviceException extends Exception {
    private final int code;

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
