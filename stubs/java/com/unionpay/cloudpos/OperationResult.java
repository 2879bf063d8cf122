/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos;

public interface OperationResult {
    int SUCCESS = 1;
    int CANCEL = 2;
    int ERR_TIMEOUT = -4;

    int getResultCode();
}
