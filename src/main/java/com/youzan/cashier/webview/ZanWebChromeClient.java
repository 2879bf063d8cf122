package com.youzan.cashier.webview;

import android.support.annotation.NonNull;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.youzan.fringe.BridgeChromeClient;

public class ZanWebChromeClient extends BridgeChromeClient {
    public ZanWebChromeClient(@NonNull WebView view) {
        super(view);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
