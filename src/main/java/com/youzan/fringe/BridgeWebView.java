package com.youzan.fringe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * WebView with a JS bridge: the page calls {@code window.YouzanJSBridgeNative.call(method,
 * paramsJson)}; the call is handed to this view's MethodDispatcher on the main thread.
 */
public class BridgeWebView extends WebView {
    /** Name of the bridge object in the page's window. */
    public static final String BRIDGE_NAME = "YouzanJSBridgeNative";

    private final MethodDispatcher dispatcher = new MethodDispatcher(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        addBridge();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBridge();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void addBridge() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public MethodDispatcher getDispatcher() {
        return dispatcher;
    }

    public MethodDispatcher getJsBridgeManager() {
        return dispatcher;
    }

    /** The object the page sees; WebView calls it on its own JS thread. */
    public final class Bridge {
        @JavascriptInterface
        public void call(final String method, final String params) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatcher.dispatch(method, params);
                }
            });
        }
    }
}
