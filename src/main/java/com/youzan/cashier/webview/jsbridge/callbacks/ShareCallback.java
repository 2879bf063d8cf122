package com.youzan.cashier.webview.jsbridge.callbacks;

public interface ShareCallback extends BridgeCallback {

    /**
     * Response of {@code doAction(share, description, title, link, img)} in JS
     * @param desc description
     * @param title title
     * @param link target link
     * @param img_url img link
     */
    void onShare(String desc, String title, String link, String img_url);
}
