/*
 * Handles the JS gotoNative method. It reads the page field from the parameters and hands it to
 * the callback, but only when the registered callback implements GoToNativeCallback.
 */
package com.youzan.cashier.webview.jsbridge.subscribers;

import android.support.annotation.Keep;
import android.webkit.WebView;

import com.google.gson.annotations.SerializedName;
import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.GoToNativeCallback;
import com.youzan.fringe.method.JsMethodCompat;

public class GoToNativeSubscriber extends BaseSubscriber {

    public GoToNativeSubscriber(BridgeCallback callback) {
        super(callback);
    }

    private void goToNative(String page) {
        if (callback instanceof GoToNativeCallback) {
            ((GoToNativeCallback) callback).onGoToNative(page);
        }
    }

    @Override
    public String getName() {
        return "gotoNative";
    }

    @Override
    public void onCall(WebView webView, JsMethodCompat methodCompat) {
        Params params = fromParams(methodCompat.getParams(), Params.class);
        // There is no null check on page, so a call without a page key still reaches onGoToNative,
        // with null.
        goToNative(params.page);
    }

    @Keep
    private static final class Params {
        @SerializedName("page")
        String page;
    }
}
