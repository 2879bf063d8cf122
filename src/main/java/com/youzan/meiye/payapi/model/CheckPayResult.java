package com.youzan.meiye.payapi.model;

import android.support.annotation.Keep;

import com.youzan.meiye.common.model.order.OrderPayResult;

/**
 * Pay state of an order as query_pay_result answers it: the same reply as OrderPayResult.
 */
@Keep
public class CheckPayResult extends OrderPayResult {

    public CheckPayResult() {
        super(0);
    }

    public CheckPayResult(int channelType) {
        super(channelType);
    }
}
