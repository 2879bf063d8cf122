package com.youzan.cashier.webview.jsbridge;

import android.support.annotation.NonNull;

import com.youzan.cashier.webview.ZanWebView;
import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;
import com.youzan.cashier.webview.jsbridge.subscribers.DoActionSubscriber;
import com.youzan.cashier.webview.jsbridge.subscribers.GetDataSubscriber;
import com.youzan.cashier.webview.jsbridge.subscribers.GoToNativeSubscriber;
import com.youzan.cashier.webview.jsbridge.subscribers.PutDataSubscriber;
import com.youzan.fringe.MethodDispatcher;

public class JsBridge {

    public static JsBridge instance;

    public static JsBridge getInstance() {
        if (instance == null) {
            instance = new JsBridge();
        }
        return instance;
    }

    /**
     * Interact with js.
     * {@link com.youzan.cashier.webview.jsbridge.callbacks} introduces callback interfaces that implemented
     * subscriber needs, you can implement it if you interest about actions from the pages.
     * @param view needs param that connect subscribers with js.
     * @param callback analyzes all the params and result.
     */
    public void register(@NonNull ZanWebView view, BridgeCallback callback) {
        MethodDispatcher dispatcher = view.getDispatcher();
        dispatcher.subscribe(new DoActionSubscriber(callback));
        dispatcher.subscribe(new PutDataSubscriber(callback));
        dispatcher.subscribe(new GetDataSubscriber(callback));
        dispatcher.subscribe(new GoToNativeSubscriber(callback));

    }
}
