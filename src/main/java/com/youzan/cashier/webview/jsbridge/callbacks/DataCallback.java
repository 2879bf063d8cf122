package com.youzan.cashier.webview.jsbridge.callbacks;

public interface DataCallback extends BridgeCallback {

    /**
     * Response of {@code putData(gaode_map_address)} in JS
     * @param data raw params of putData
     */
    void onPutMapAddress(String data);

    /**
     * Response of {@code getData(gaode_map_address)} in JS
     */
    void onRequestMapAddress();
}
