package com.youzan.cashier.webview.jsbridge.callbacks;

import android.support.annotation.Nullable;

public interface CashierSuccessCallback extends BridgeCallback {

    /**
     * Response of {@code doAction(toBeCashierSuccess_switch/toBeCashierSuccess_refuse, bid, shopId)} in JS
     * @param bool true for toBeCashierSuccess_switch, false for toBeCashierSuccess_refuse
     * @param bid bid from JS, null on refuse
     * @param shopId shop id, null on refuse
     */
    void onCashierSuccess(boolean bool, @Nullable String bid, @Nullable String shopId);
}
