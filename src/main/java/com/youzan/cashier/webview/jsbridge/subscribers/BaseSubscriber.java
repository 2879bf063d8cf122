/*
 * Shared base for the JS-bridge method handlers. It holds the callback given at construction and a
 * Gson instance, and subclasses parse each call's JSON parameter string into their own private
 * Params class through fromParams.
 */
package com.youzan.cashier.webview.jsbridge.subscribers;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;
import com.youzan.fringe.subscriber.MethodSubscriberCompat;

public abstract class BaseSubscriber implements MethodSubscriberCompat {

    protected BridgeCallback callback;
    private Gson gson;

    public BaseSubscriber(BridgeCallback callback) {
        gson = new Gson();
        this.callback = callback;
    }

    protected <T> T fromParams(@NonNull String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
