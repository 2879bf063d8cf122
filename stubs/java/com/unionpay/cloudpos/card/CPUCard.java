/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.card;

import com.unionpay.cloudpos.DeviceException;

public interface CPUCard extends Card {
    /**
     * Powers the chip and returns its answer to reset.
     */
    ATR connect() throws DeviceException;
}
