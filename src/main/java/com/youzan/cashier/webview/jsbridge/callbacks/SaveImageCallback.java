package com.youzan.cashier.webview.jsbridge.callbacks;

public interface SaveImageCallback extends BridgeCallback {

    /**
     * Response of {@code doAction(saveImage, url)} in JS
     * @param url the image url
     */
    void onSaveImage(String url);
}
