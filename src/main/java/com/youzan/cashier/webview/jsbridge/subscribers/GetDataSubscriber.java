/*
 * Handles the JS getData method, where the datatype field of the parameters decides the request.
 * Only gaode_map_address is acted on: it tells a DataCallback that the page wants the map address,
 * passing no data. Any other datatype, or a missing one, returns without calling anything.
 */
package com.youzan.cashier.webview.jsbridge.subscribers;

import android.support.annotation.Keep;
import android.webkit.WebView;

import com.google.gson.annotations.SerializedName;
import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.DataCallback;
import com.youzan.fringe.method.JsMethodCompat;

public class GetDataSubscriber extends BaseSubscriber {

    public GetDataSubscriber(BridgeCallback callback) {
        super(callback);
    }

    private void requestMapAddress() {
        if (callback instanceof DataCallback) {
            ((DataCallback) callback).onRequestMapAddress();
        }
    }

    @Override
    public String getName() {
        return "getData";
    }

    @Override
    public void onCall(WebView webView, JsMethodCompat methodCompat) {
        Params params = fromParams(methodCompat.getParams(), Params.class);
        // A null datatype must be returned on early, because a switch on a null String throws.
        if (params.datatype == null) {
            return;
        }

        // Datatypes are compared exactly and case-sensitively, so "Gaode_map_address" falls into
        // default.
        switch (params.datatype) {
            case "gaode_map_address":
                requestMapAddress();
                break;
            default:
                break;
        }
    }

    @Keep
    private static final class Params {
        @SerializedName("datatype")
        public String datatype;

        @SerializedName("page")
        public String page;

        @SerializedName("data")
        public Object data;
    }
}
