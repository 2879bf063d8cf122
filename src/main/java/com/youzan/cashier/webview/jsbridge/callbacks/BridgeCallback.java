package com.youzan.cashier.webview.jsbridge.callbacks;

/**
 * Empty callback
 */
public interface BridgeCallback {
}
