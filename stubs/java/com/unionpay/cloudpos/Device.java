/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos;

public interface Device {
    void open() throws DeviceException;

    void close() throws DeviceException;

    /**
     * Stops a pending listen; its listener is not called.
     */
    void cancelRequest() throws DeviceException;
}
