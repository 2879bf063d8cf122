/*
 * Handles the JS putData method. The parameters are parsed only to read page, and for
 * gaode_map_address the DataCallback receives the unparsed parameter string. Any other page value,
 * or a missing one, is ignored.
 */
package com.youzan.cashier.webview.jsbridge.subscribers;

import android.support.annotation.Keep;
import android.webkit.WebView;

import com.google.gson.annotations.SerializedName;
import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.DataCallback;
import com.youzan.fringe.method.JsMethodCompat;

public class PutDataSubscriber extends BaseSubscriber {

    public PutDataSubscriber(BridgeCallback callback) {
        super(callback);
    }

    private void forwardPutData(String data) {
        if (callback instanceof DataCallback) {
            ((DataCallback) callback).onPutMapAddress(data);
        }
    }

    @Override
    public String getName() {
        return "putData";
    }

    @Override
    public void onCall(WebView webView, JsMethodCompat methodCompat) {
        Params params = fromParams(methodCompat.getParams(), Params.class);
        if (params.page == null) {
            return;
        }

        switch (params.page) {
            case "gaode_map_address":
                // The whole raw JSON is forwarded, not a sub-field: for
                // {"page":"gaode_map_address","lat":1} the callback gets that exact string and
                // must parse it itself.
                forwardPutData(methodCompat.getParams());
                break;
            default:
                break;
        }
    }

    @Keep
    private static final class Params {
        @SerializedName("page")
        String page;
    }
}
