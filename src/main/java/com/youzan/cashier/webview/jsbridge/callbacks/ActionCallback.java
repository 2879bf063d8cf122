package com.youzan.cashier.webview.jsbridge.callbacks;

public interface ActionCallback extends BridgeCallback {

    /**
     * Response of JS forwards any action
     * @param action action about what flow will doAction
     * @param json params about what action will doAction. It may be null.
     */
    void onAction(String action, String json);
}
