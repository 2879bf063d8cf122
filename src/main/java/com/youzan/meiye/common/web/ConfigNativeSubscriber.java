/*
 * Handles the configNative call that web pages make over the JS bridge. It parses the JSON
 * parameters and takes the first config entry. For a right navigation item, it sets the item's
 * title and sends one of four page actions to a WebNavCallback. Input without configs or an
 * action, or a callback of another type, is ignored, and malformed JSON is only logged.
 */
package com.youzan.meiye.common.web;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.youzan.cashier.webview.jsbridge.callbacks.BridgeCallback;
import com.youzan.cashier.webview.jsbridge.subscribers.BaseSubscriber;
import com.youzan.fringe.method.JsMethodCompat;
import com.youzan.mobile.zanlog.ZanLog;

import java.util.List;

public class ConfigNativeSubscriber extends BaseSubscriber {

    /**
     * Gson targets that mirror the bridge JSON. Snake_case keys are mapped with SerializedName,
     * and the other fields match by name.
     */
    @Keep
    private static final class Configs {
        List<Params> configs;
    }

    @Keep
    private static final class ActionParams {
        @SerializedName("detail_url")
        String detailUrl;
    }

    @Keep
    private static final class Params {
        String action;
        String type;
        String title;
        @SerializedName("action_parameters")
        ActionParams actionParams;
    }

    public ConfigNativeSubscriber(BridgeCallback callback) {
        super(callback);
    }

    @Override
    public String getMethodName() {
        return "configNative";
    }

    @Override
    public void handle(WebView webView, JsMethodCompat jsMethod) {
        try {
            Configs configs = fromParams(jsMethod.getParams(), Configs.class);
            if (configs == null || configs.configs == null || configs.configs.isEmpty()) {
                return;
            }
            // Only the first entry is used, and any later entries are ignored.
            Params param = configs.configs.get(0);
            if (param == null || TextUtils.isEmpty(param.action)) {
                return;
            }

            if ("nav_item_right".equals(param.type) && callback instanceof WebNavCallback) {
                final WebNavCallback navCallback = (WebNavCallback) callback;
                // The title is set before the action is checked, so it applies even when the
                // action is none of the four handled below.
                navCallback.setNavItemTitle(param.title);
                if ("page_reload".equals(param.action)) {
                    navCallback.reload();
                } else if ("page_redirect".equals(param.action)) {
                    // Without action_parameters an empty string is passed. detail_url serves as
                    // the URL for redirect and load, and as the function name for page_function.
                    navCallback.redirect(param.actionParams == null ? "" : param.actionParams.detailUrl);
                } else if ("page_load".equals(param.action)) {
                    navCallback.load(param.actionParams == null ? "" : param.actionParams.detailUrl);
                } else if ("page_function".equals(param.action)) {
                    navCallback.runFunction(param.actionParams == null ? "" : param.actionParams.detailUrl);
                }
            }
        } catch (JsonSyntaxException e) {
            ZanLog.error("ConfigNativeSubscriber", e.getMessage());
        }
    }

}
