/*
 * Sets up a BridgeWebView with one fixed settings profile, applied in both constructors after the
 * context is stored. The profile turns on DOM storage, databases, geolocation and file access,
 * bypasses the HTTP cache, stops saving form data and turns built-in zoom off. appendUserAgent can
 * extend the user agent string later.
 */
package com.youzan.cashier.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.youzan.fringe.BridgeWebView;

/**
 * 运行在Android上的webview容器
 *
 */
public class ZanWebView extends BridgeWebView{

    private Context context;

    public ZanWebView(Context context) {
        super(context);
        storeContext(context);
    }

    public ZanWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeContext(context);
    }

    private void storeContext(Context context) {
        this.context = context;
        configureSettings();
    }

    @SuppressWarnings("deprecation")
    private void configureSettings(){
        WebSettings mWsSettings = getSettings();
        mWsSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWsSettings.setAppCacheEnabled(true);
        // Together these make the page use its own viewport width and open zoomed out to fit the
        // screen.
        mWsSettings.setUseWideViewPort(true);
        mWsSettings.setLoadWithOverviewMode(true);
        mWsSettings.setLoadsImagesAutomatically(true);
        mWsSettings.setGeolocationEnabled(true);
        mWsSettings.setAllowFileAccess(true);
        mWsSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWsSettings.setSavePassword(false);
        }

        mWsSettings.setSaveFormData(false);
        mWsSettings.setDomStorageEnabled(true);
        mWsSettings.setDatabaseEnabled(true);
        mWsSettings.setBuiltInZoomControls(false);
    }


    public void appendUserAgent(String moduleName, String versionName) {
        WebSettings settings = getSettings();
        // Appends to whatever the agent string is now, so each call adds one more tag; e.g.
        // moduleName "cashier" and versionName "2.1" add " youzan_cashier_android/2.1 kdtunion".
        settings.setUserAgentString(getSettings().getUserAgentString() + " youzan_" + moduleName + "_android/" + versionName + " kdtunion");
    }

}
