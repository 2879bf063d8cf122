package com.youzan.cashier.webview.jsbridge.callbacks;

public interface GoToNativeCallback extends BridgeCallback {

    /**
     * Response of {@code gotoNative(page)} in JS
     * @param page the target page
     *
     */
    void onGoToNative(String page);
}
