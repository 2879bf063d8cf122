/*
 * Mutable holder that bundles a WebView with its enabled and cached flags, an integer type, a URL
 * and a title, all public fields set by the constructor and writable afterwards.
 */
package com.youzan.meiye.common.bus.webview;

import android.webkit.WebView;

public class WebViewState {
    public WebView webView;
    public boolean enabled;
    public boolean cached;
    public int type;
    public String url;
    public String title;
    public WebViewState(WebView webView, boolean enabled, boolean cached, int type, String url, String title) {
        this.webView = webView;
        this.enabled = enabled;
        this.cached = cached;
        this.type = type;
        this.url = url;
        this.title = title;
    }
}
