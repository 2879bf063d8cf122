package com.youzan.cashier.webview.jsbridge.callbacks;

public interface ChooseStoreCallback extends BridgeCallback {

    /**
     * Response of JS forwards choose store action
     * @param catId category id
     * @param name category name
     */
    void onChooseStore(String catId, String name);
}
