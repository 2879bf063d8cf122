package com.youzan.meiye.payapi.model;

import android.support.annotation.Keep;

import com.youzan.meiye.common.model.order.OrderPayResult;

/**
 * Recharge state of an order as query_recharge_result answers it; its state is rechargeStatus.
 */
@Keep
public class CheckRechargeResult extends OrderPayResult {

    public CheckRechargeResult() {
        super(0);
    }

    @Override
    public boolean isStatusComplete() {
        return rechargeStatus == ORDER_PAY_WAY_STATUS_COMPLETE;
    }
}
