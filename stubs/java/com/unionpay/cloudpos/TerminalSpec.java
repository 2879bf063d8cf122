/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos;

public class TerminalSpec {
    /**
     * Setting cloudpos.serial, by default WP00000001.
     */
    public String getSerialNumber() {
        return System.getProperty("cloudpos.serial", "WP00000001");
    }
}
