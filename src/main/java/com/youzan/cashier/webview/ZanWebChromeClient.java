/*
 * Asks the user in a two-button dialog whether the page's origin may read the device location, and
 * reports the choice back through the WebView's permission callback. The prompt text comes from a
 * string resource with the origin filled in, so the user sees which site is asking. The positive
 * button grants access and the cancel button denies it, both through the same callback.
 */
package com.youzan.cashier.webview;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.youzan.fringe.BridgeChromeClient;
import com.youzan.meiye.R;
import com.youzan.meiye.ui.common.DialogHelper;

public class ZanWebChromeClient extends BridgeChromeClient {
    public ZanWebChromeClient(@NonNull WebView view) {
        super(view);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The user decides for each page's origin, and the answer is not remembered.
        DialogHelper.createTwoButtonDialog(webView.getContext(), null,
                webView.getContext().getString(R.string.web_geolocation_prompt, origin),
                webView.getContext().getString(R.string.positive), webView.getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The arguments are origin, allow and retain, so only this origin is
                        // granted.
                        callback.invoke(origin, true, false);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                }, false);
        // The superclass version still runs, with the same origin and callback, once the dialog
        // has been set up.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
