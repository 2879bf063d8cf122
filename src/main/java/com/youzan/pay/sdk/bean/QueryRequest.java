/*
 * Plain public-field holder for an order id, reference and voucher.
 */
package com.youzan.pay.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QueryRequest {
    public String orderId;
    public String reference;
    public String voucher;
}
