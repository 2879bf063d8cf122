package com.youzan.fringe.subscriber;

import android.webkit.WebView;

import com.youzan.fringe.method.JsMethodCompat;

/**
 * Handles the page's calls of one bridge method. A subscriber names its method with getName() and
 * handles it in onCall(); one written for the other form names it with getMethodName() and handles
 * it in handle(). Each form falls back to the other.
 */
public interface MethodSubscriberCompat {

    default String getName() {
        return getMethodName();
    }

    default void onCall(WebView webView, JsMethodCompat method) {
        handle(webView, method);
    }

    default String getMethodName() {
        return null;
    }

    default void handle(WebView webView, JsMethodCompat method) {
    }
}
