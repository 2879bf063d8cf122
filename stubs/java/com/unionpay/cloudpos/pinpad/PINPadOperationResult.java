/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.pinpad;

import com.unionpay.cloudpos.OperationResult;

public interface PINPadOperationResult extends OperationResult {
    byte[] getEncryptedPINBlock();
}
