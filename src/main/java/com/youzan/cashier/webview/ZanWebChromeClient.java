package com.youzan.cashier.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.youzan.fringe.BridgeChromeClient;
import com.youzan.meiye.R;

public class ZanWebChromeClient extends BridgeChromeClient {
    public ZanWebChromeClient(@NonNull WebView view) {
        super(view);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The user decides for each page's origin, and the answer is not remembered.
        new AlertDialog.Builder(webView.getContext())
                .setMessage(webView.getContext().getString(R.string.web_geolocation_prompt, origin))
                .setCancelable(false)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
