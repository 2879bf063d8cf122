/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.smartcardreader;

import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.card.Card;

public interface SmartCardReaderOperationResult extends OperationResult {
    Card getCard();
}
