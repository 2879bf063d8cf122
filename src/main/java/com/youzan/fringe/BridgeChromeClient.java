package com.youzan.fringe;

import android.webkit.WebView;

/**
 * WebChromeClient of a bridge WebView; keeps the view it serves.
 */
public class BridgeChromeClient extends BaseChromeClient {
    protected final WebView webView;

    public BridgeChromeClient(WebView webView) {
        this.webView = webView;
    }
}
