/*
 * Contract for named handlers that bind a WebViewMethod of type T onto a WebView.
 */
package com.youzan.fringe.subscriber;

import android.webkit.WebView;

import com.youzan.fringe.method.WebViewMethod;

public interface WebViewSubscriber<T extends WebViewMethod> {

    String getName();

    /**
     * 业务方子类需要在这个方法里实现webview中特定方法的绑定
     */
    void bindWebView(WebView webView, T webViewMethod);

}
