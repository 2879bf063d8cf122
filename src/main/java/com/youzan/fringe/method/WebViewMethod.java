package com.youzan.fringe.method;

/**
 * A method that a page calls on the native side through the WebView's JS bridge.
 */
public interface WebViewMethod {
}
