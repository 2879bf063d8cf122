package com.youzan.cashier.webview.jsbridge.callbacks;

public interface SellDetailCallback extends BridgeCallback {

    /**
     * Response of {@code doAction(scan_sell_detail_skip)} in JS
     */
    void onSellDetailSkip();
}
