/*
 * Bridge callback that a page host implements to receive a right navigation item's title and its
 * reload, redirect, load or function-run requests.
 */
package com.youzan.meiye.common.web;

import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;

public interface WebNavCallback extends BridgeCallback {
    void setNavItemTitle(String title);

    void reload();

    void redirect(String url);

    void load(String url);

    void runFunction(String name);
}
