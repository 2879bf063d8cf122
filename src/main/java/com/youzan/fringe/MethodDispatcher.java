package com.youzan.fringe;

import android.webkit.WebView;

import com.youzan.fringe.method.JsMethodCompat;
import com.youzan.fringe.subscriber.MethodSubscriberCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each bridge call of a WebView's page to the subscriber registered for its method name.
 */
public class MethodDispatcher {
    private final WebView webView;
    private final Map<String, MethodSubscriberCompat> subscribers = new HashMap<>();

    public MethodDispatcher(WebView webView) {
        this.webView = webView;
    }

    public void subscribe(MethodSubscriberCompat subscriber) {
        subscribers.put(subscriber.getName(), subscriber);
    }

    public void addSubscriber(MethodSubscriberCompat subscriber) {
        subscribe(subscriber);
    }

    /**
     * @return false when no subscriber handles the method (the call is dropped)
     */
    public boolean dispatch(String method, String params) {
        MethodSubscriberCompat subscriber = subscribers.get(method);
        if (subscriber == null) {
            return false;
        }
        subscriber.onCall(webView, new JsMethodCompat(method, params));
        return true;
    }
}
