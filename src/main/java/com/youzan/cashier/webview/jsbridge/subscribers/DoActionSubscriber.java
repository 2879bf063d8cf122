/*
 * Handles the JS doAction method: the call's JSON parameters are parsed into Params, and the
 * action field picks a branch that forwards chosen fields to the matching callback interface. Each
 * invoke helper tests the single callback object with instanceof, so an action whose interface the
 * callback does not implement, or a null callback, is dropped without error. Actions not listed
 * fall through to ActionCallback, with the extra params turned back into a JSON string.
 */
package com.youzan.cashier.webview.jsbridge.subscribers;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.youzan.cashier.webview.jsbridge.callbacks.ActionCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.CashierSuccessCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.ChooseStoreCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.SaveImageCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.SellDetailCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.ShareCallback;
import com.youzan.fringe.method.JsMethodCompat;

import java.util.Map;

public class DoActionSubscriber extends BaseSubscriber {

    public DoActionSubscriber(BridgeCallback callback) {
        super(callback);
    }

    private void invokeSaveImage(String url) {
        if (callback instanceof SaveImageCallback) {
            ((SaveImageCallback) callback).onSaveImage(url);
        }
    }

    private void invokeAction(String action, String jsonParams) {
        if (callback instanceof ActionCallback) {
            ((ActionCallback) callback).onAction(action, jsonParams);
        }
    }

    private void invokeShare(String desc, String title, String link, String imgUrl) {
        if (callback instanceof ShareCallback) {
            ((ShareCallback) callback).onShare(desc, title, link, imgUrl);
        }
    }

    private void invokeCashierSuccess(boolean user_way, @Nullable String bid, @Nullable String shopId) {
        if (callback instanceof CashierSuccessCallback) {
            ((CashierSuccessCallback) callback).onCashierSuccess(user_way, bid, shopId);
        }
    }

    private void invokeSellDetailSkip() {
        if (callback instanceof SellDetailCallback) {
            ((SellDetailCallback) callback).onSellDetailSkip();
        }
    }

    private void invokeChooseStore(String catId, String name) {
        if (callback instanceof ChooseStoreCallback) {
            ((ChooseStoreCallback) callback).onChooseStore(catId, name);
        }
    }

    @Override
    public String getName() {
        return "doAction";
    }

    @Override
    public void onCall(WebView webView, JsMethodCompat methodCompat) {
        Params param;

        try {
            // Malformed JSON is logged and the call is ignored, and nothing is sent back to the
            // page.
            param = fromParams(methodCompat.getParams(), Params.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

            /* Gson convert error */
            return;
        }
        // A missing action is ignored, since switching on a null String would throw.
        if (param.action == null) {
            return;
        }

        switch (param.action) {
            case "share":
                // Only the first entry of imgs_url is passed on; a missing or empty array gives a
                // null image.
                invokeShare(param.desc, param.title, param.link,
                        param.imgs_url == null || param.imgs_url.length == 0 ? null : param.imgs_url[0]);
                break;
            case "saveImage":
                invokeSaveImage(param.url);
                break;
            case "toBeCashierSuccess_switch":
                invokeCashierSuccess(true, param.bid, param.shopId);
                break;
            case "toBeCashierSuccess_refuse":
                // Refusal ignores any bid or shopId the page sent and always passes nulls.
                invokeCashierSuccess(false, null, null);
                break;
            case "scan_sell_detail_skip":
                invokeSellDetailSkip();
                break;
            case "chooseStoreMajor":
                invokeChooseStore(param.catId, param.name);
                break;
            default:
                // For example, action "open" with params {"id":"7"} reaches onAction as ("open",
                // "{\"id\":\"7\"}"); an absent or empty params map gives null.
                invokeAction(param.action, param.json == null ? null : param.toJson());
                break;
        }
    }

    @Keep
    private static final class Params {
        @SerializedName("action")
        public String action;

        @SerializedName("bid")
        public String bid;

        @SerializedName("shopId")
        public String shopId;

        @SerializedName("title")
        public String title;

        @SerializedName("desc")
        public String desc;

        @SerializedName("link")
        public String link;

        @SerializedName("imgs_url")
        public String[] imgs_url;

        @SerializedName("url")
        public String url;

        @SerializedName("catId")
        public String catId;

        @SerializedName("name")
        public String name;

        /**
         * extra params for doAction() in JS, passed on as a JSON string by {@code toJson}.
         */
        @SerializedName("params")
        public Map<String, Object> json;

        /**
         * Gives null for both an absent and an empty map. Numbers inside come back as doubles,
         * because Gson reads untyped JSON numbers as Double, so 7 becomes 7.0.
         */
        public String toJson() {
            return json == null || json.isEmpty() ? null : new Gson().toJson(json);
        }
    }
}
