/*
 * Hosts a web page inside a fragment and connects it to the native app: it reads the start URL and
 * flags from the fragment arguments, optionally wraps the URL in the user-center address, seeds
 * the WebView cookie store from the token cookie jar, and then loads the page. Its WebViewClient
 * diverts payment, messaging and dial links to other apps, and its chrome client sends title,
 * progress and file-chooser requests back into the fragment. Page events go to the host activity
 * when it implements PageListener, and to the EventBus when the need_rx_bus_event argument is set.
 * JsBridge calls from the page arrive through the callback interfaces, which route actions,
 * forward store and map data to the host activity, drive the toolbar's action button and save
 * images once storage permission is granted.
 */
package com.youzan.meiye.common.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.cashier.webview.ZanWebChromeClient;
import com.youzan.cashier.webview.ZanWebView;
import com.youzan.cashier.webview.jsbridge.JsBridge;
import com.youzan.cashier.webview.jsbridge.callbacks.ActionCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.ChooseStoreCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.DataCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.GoToNativeCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.SaveImageCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.SellDetailCallback;
import com.youzan.fringe.BaseChromeClient;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.utils.FileUtil;
import com.youzan.meiye.base.utils.PackageUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.MeiyeApp;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.base.BaseFragment;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.bus.webview.WebViewState;
import com.youzan.meiye.common.http.cookie.TokenCookieJar;
import com.youzan.meiye.common.utils.FileDownloader;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zanpermissions.PermissionCallback;
import com.youzan.mobile.zanpermissions.PermissionDialogListener;
import com.youzan.mobile.zanpermissions.ZanPermissions;
import com.youzan.router.MappingNotFoundException;
import com.youzan.router.Router;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebViewFragment extends BaseFragment implements ChooseStoreCallback,
        ActionCallback, SaveImageCallback, SellDetailCallback, GoToNativeCallback, DataCallback,
        WebNavCallback, PermissionCallback {

    /**
     * Callbacks the host activity can receive for page lifecycle events; onCreate picks it up only
     * if the activity implements it.
     */
    public interface PageListener {
        void onProgress(WebView webView, int newProgress);

        void onPageFinished(WebView webView, String url);

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onTitle(String title);
    }

    private static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Assigned in onViewCreated; every other use relies on it having been set before initWebView
     * runs.
     */
    ZanWebView webView;
    /**
     * Null when the host activity does not implement PageListener, so each call site checks it
     * first.
     */
    PageListener listener;

    /**
     * Raw URL from the WEB_VIEW_URL argument, before decoding and wrapping.
     */
    private String url;
    // The image a page asked to save while the storage permission was being requested.
    private String pendingImageUrl;
    /**
     * The URL actually loaded, as returned by buildStoreUrl; syncCookies and onErrorRetry both
     * read it.
     */
    private String loadedUrl;
    private WebViewClient webViewClient;
    private BaseChromeClient chromeClient;
    private WebToolbar titleBar;
    /**
     * Set from the IGNORE_TRANSFORM_URL argument; when true, buildStoreUrl only decodes the URL
     * and does not wrap it.
     */
    private boolean ignoreTransformUrl = false;
    /**
     * Set from the need_rx_bus_event argument; gates each EventBus post of a WebViewState.
     */
    private boolean needRxBusEvent = false;
    /**
     * Pending WebView upload callbacks; onActivityResult answers whichever is non-null and then
     * clears both.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileCallback;

    /**
     * Starts the picker with request code 100, which onActivityResult matches. When no intent is
     * given, it builds a chooser for openable content and adds the MIME type only if acceptType is
     * non-empty.
     */
    private void openFileChooser(Intent intent, String acceptType) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (!TextUtils.isEmpty(acceptType)) {
                intent.setType(acceptType);
            }
            intent = Intent.createChooser(intent, "");
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data still answers the callback with null, so the page is
        // told the upload ended instead of waiting on it.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri result = data.getData();
                if (filePathCallback != null) {
                    Uri[] r = {result};
                    filePathCallback.onReceiveValue(r);
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                }
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
            }
            // Clearing both callbacks means a later result with code 100 cannot reach a callback
            // that was already answered.
            filePathCallback = null;
            fileCallback = null;
        }
    }

    private void initJsBridge() {
        // Registers this fragment as the receiver of bridge calls for this view, which is how the
        // callback interfaces it implements get invoked.
        JsBridge.getInstance().register(webView, this);
        webView.getJsBridgeManager().addSubscriber(new ConfigNativeSubscriber(this));
    }

    private void initWebView() {
        // Two overrides of shouldOverrideUrlLoading, one taking a URL string and one taking a
        // request (API 21), apply the same rules. Returning true stops the WebView from loading
        // the link; falling through to super lets it load.
        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (listener != null) {
                    listener.onPageFinished(webView, url);
                }
                if (needRxBusEvent) {
                    EventBus.getInstance().post(new WebViewState(webView, false, true, 0, "", ""));
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                if (listener != null) {
                    listener.onPageStarted(webView, url, favicon);
                }
                if (needRxBusEvent) {
                    EventBus.getInstance().post(new WebViewState(webView, true, false, 0, "", ""));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(webView, url);
                } else if (url.startsWith("https://mclient.alipay.com")) {
                    if (PackageUtil.isAlipayInstalled(getActivity())) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception ex) {
                            return false;
                        }
                        return true;
                    } else {
                        ToastHelper.showToast(R.string
                                .please_install_alipay_device);
                        return true;
                    }
                } else {
                    // For the vendor domain, the store token is written as an m_token cookie on
                    // .vendor.example only when the cookie string for this URL has no m_token key.
                    // The link then still loads normally through super.
                    if (url.contains(".vendor.example")) {
                        String tokenString = AccountApi.getInstance().getStore().getToken();
                        if (!TextUtils.isEmpty(tokenString)) {
                            try {
                                String cookies = CookieManager.getInstance().getCookie(url);
                                Map<String, String> cookieMap = parseCookies(cookies);
                                String value = cookieMap.get("m_token");
                                // The token is URL-encoded because a raw cookie value would break
                                // at a ';' or '=' in it.
                                if (value == null) {
                                    CookieManager.getInstance().setCookie(".vendor.example",
                                            "m_token=" + URLEncoder.encode(tokenString, "UTF-8"));
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (url.startsWith("weixin")) {
                        // If the app is installed but starting it throws, control falls through to
                        // super and the WebView tries the link itself.
                        if (PackageUtil.isWeixinInstalled(getActivity())) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse(url));
                                startActivity(intent);
                                return true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            ToastHelper.showToast(R.string
                                    .please_install_weixin_device);
                            return true;
                        }
                    } else if (url.startsWith("tel:")) {
                        // substring(4) strips the "tel:" prefix, so "tel:12345" tests "12345".
                        // Matching numbers are always consumed, even when no dialer resolves.
                        // Non-matching ones fall through to the WebView.
                        if (StringUtil.matchesDefaultPattern(url.substring(4, url.length()))) {
                            Uri intentUri = Uri.parse(url);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, intentUri);
                            if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(callIntent);
                            }
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }

            // Same rules as the string overload, applied to request.getUrl().
            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (TextUtils.isEmpty(request.getUrl().toString())) {
                    return super.shouldOverrideUrlLoading(view, request);
                } else if (request.getUrl().toString().startsWith("https://mclient.alipay.com")) {
                    if (PackageUtil.isAlipayInstalled(getActivity())) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    request.getUrl());
                            startActivity(intent);
                        } catch (Exception ex) {
                            return false;
                        }
                        return true;
                    } else {
                        ToastHelper.showToast(R.string
                                .please_install_alipay_device);
                        return true;
                    }
                } else {
                    if (request.getUrl().toString().contains(".vendor.example")) {
                        String tokenString = AccountApi.getInstance().getStore().getToken();
                        if (!TextUtils.isEmpty(tokenString)) {
                            try {
                                String cookies = CookieManager.getInstance().getCookie(request
                                        .getUrl().toString());
                                Map<String, String> cookieMap = parseCookies(cookies);
                                String value = cookieMap.get("m_token");
                                if (value == null) {
                                    CookieManager.getInstance().setCookie(".vendor.example",
                                            "m_token=" + URLEncoder.encode(tokenString, "UTF-8"));
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (request.getUrl().toString().startsWith("weixin")) {
                        if (PackageUtil.isWeixinInstalled(getActivity())) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse(request.getUrl().toString()));
                                startActivity(intent);
                                return true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            ToastHelper.showToast(R.string
                                    .please_install_weixin_device);
                            return true;
                        }
                    } else if (request.getUrl().toString().startsWith("tel:")) {
                        String intentUrl = request.getUrl().toString();
                        if (StringUtil.matchesDefaultPattern(intentUrl.substring(4,
                                intentUrl.length()))) {
                            Uri intentUri = Uri.parse(intentUrl);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, intentUri);
                            if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(callIntent);
                            }
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        };

        // Built with webView, so initWebView must run after onViewCreated has assigned it.
        chromeClient = new ZanWebChromeClient(webView) {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // Does not call super; the title goes to the onTitleReceived hook and then to the
                // listener.
                onTitleReceived(title);
                if (listener != null) {
                    listener.onTitle(title);
                }

            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (listener != null) {
                    listener.onProgress(webView, newProgress);
                }
                if (needRxBusEvent) {
                    EventBus.getInstance().post(new WebViewState(webView, false, false, newProgress, "", ""));
                }
            }

            // Saves the page's callback for onActivityResult and returns true, which tells the
            // WebView the fragment will deliver the result. If createIntent throws, intent stays
            // null and openFileChooser falls back to a generic content picker.
            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                    filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                ZanLog.debug(TAG, "onShowFileChooser");
                Intent intent = null;
                try {
                    intent = fileChooserParams.createIntent();
                } catch (Exception e) {
                    ZanLog.error(TAG, e.getMessage(), new Object[0]);
                }
                WebViewFragment.this.openFileChooser(intent, "");
                WebViewFragment.this.filePathCallback = filePathCallback;
                return true;
            }
        };

        // The clients are attached only after both have been built above.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.appendUserAgent(MeiyeApp.getInstance().getAppName(), AppHolder.getInstance()
                .getVersionName());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts depend on the host activity; when it implements neither interface, listener
        // and titleBar stay null.
        if (getActivity() instanceof PageListener) {
            this.listener = (PageListener) getActivity();
        }
        if (getActivity() instanceof WebToolbar) {
            titleBar = (WebToolbar) getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (ZanWebView) view.findViewById(R.id.fragment_web_view);
        // The creation arguments are passed in under the name savedInstanceState; the
        // instance-state bundle itself is not read.
        loadArguments(getArguments());
    }

    @Override
    protected void onErrorRetry() {
        // Retries the wrapped URL from buildStoreUrl, not the raw argument.
        webView.loadUrl(loadedUrl);
    }

    private void loadArguments(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.url = savedInstanceState.getString("WEB_VIEW_URL");
            this.ignoreTransformUrl = savedInstanceState.getBoolean("IGNORE_TRANSFORM_URL", false);
            this.needRxBusEvent = savedInstanceState.getBoolean("need_rx_bus_event",
                    false);
        }
        // A missing or blank URL closes the host activity, and the WebView is then never set up.
        if (StringUtil.isBlank(this.url)) {
            ToastHelper.showToast(R.string.intent_error);
            getActivity().finish();
        } else {
            // The order matters. The bridge needs the configured view, syncCookies reads
            // loadedUrl, and cookies must be in place before loadUrl so the first request carries
            // them.
            initWebView();
            initJsBridge();
            this.loadedUrl = buildStoreUrl(this.url);
            syncCookies();
            webView.loadUrl(this.loadedUrl);
        }
    }

    private void saveImage(final String imageUrl) {
        ToastHelper.showToast(R.string.message_activities_save_img_ing_tips);
        String[] name = imageUrl.split("/");
        final String path = FileUtil.cacheDir + name[name.length - 1];
        File dir = new File(FileUtil.cacheDir.substring(0, FileUtil.cacheDir.length() - 1));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileDownloader.download(imageUrl, path, new FileDownloader.DownloadCallback() {
            @Override
            public void onFailure() {
                // Skips the toast once the host activity is gone or finishing. observeOn moves the
                // toast onto the Android main thread, whatever thread the downloader calls back
                // on.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    rx.Observable.just(imageUrl).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions
                            .Action1<String>() {
                        @Override
                        public void call(String s) {
                            ToastHelper.showToast(R.string.message_activities_save_img_failed_tips);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(File file) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    rx.Observable.just(imageUrl).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions
                            .Action1<String>() {
                        @Override
                        public void call(String s) {
                            ToastHelper.showMessage(String.format(getString(R.string
                                            .message_activities_save_img_tips),
                                    FileUtil.cacheDir));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAction(String action, String param) {
        try {
            Router.invoke(String.format("doAction.%s", action), param, webView);
        } catch (MappingNotFoundException e) {
            if (getActivity() instanceof ActionCallback) {
                ((ActionCallback) getActivity()).onAction(action, param);
            }
        }
    }

    @Override
    public void onChooseStore(String storeId, String storeName) {
        if (getActivity() instanceof ChooseStoreCallback) {
            ((ChooseStoreCallback) getActivity()).onChooseStore(storeId, storeName);
        }
        // Posts a WebViewState with a null WebView that carries only the chosen store id and name.
        if (needRxBusEvent) {
            EventBus.getInstance().post(new WebViewState(null, false, false, 0, storeId,
                storeName));
        }
    }

    @Override
    public void reload() {
        // reload, load, redirect and runFunction each replace the toolbar's single action
        // listener, so the last call decides what the button does.
        if (titleBar != null)
            titleBar.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
    }

    @Override
    public void setNavItemTitle(String title) {
        if (titleBar != null) {
            titleBar.setActionText(title);
        }
    }

    @Override
    public void load(final String url) {
        // Empty URLs are ignored here, while redirect installs its listener without that check.
        if (titleBar != null && !TextUtils.isEmpty(url))
            titleBar.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(url);
                }
            });
    }

    @Override
    public void redirect(final String url) {
        if (titleBar != null)
            titleBar.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(url);
                }
            });
    }

    @Override
    public void runFunction(final String action) {
        if (titleBar != null && !TextUtils.isEmpty(action))
            titleBar.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For action "share" this loads javascript:YouzanJSBridge.trigger('share').
                    webView.loadUrl(String.format("javascript:YouzanJSBridge.trigger('%s')",
                            action));
                }
            });
    }

    /**
     * Copies the cookies stored for the loaded URL into the WebView's cookie store.
     */
    public void syncCookies() {
        // removeAllCookie clears the whole WebView store first, so only the cookies built by
        // TokenCookieJar for loadedUrl remain. The secure and domain strings are set once for each
        // built cookie, so an empty jar writes nothing before sync.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        for (Cookie cookie : new TokenCookieJar().buildCookies(HttpUrl.parse(loadedUrl))) {
            String name = cookie.name();
            String value = cookie.value();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                cookieManager.setCookie(loadedUrl, name + "=" + value);
            }
            cookieManager.setCookie(loadedUrl, "secure=true");
            cookieManager.setCookie(loadedUrl, "domain=.vendor.example");
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Decodes the URL and, unless transformation is disabled, wraps it in the user center URL.
     */
    public String buildStoreUrl(String url) {
        // Java always supports UTF-8, so in practice neither catch branch runs. If decoding did
        // fail, the raw input would be returned unwrapped.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
        try {
            if (!ignoreTransformUrl) {
                url = "https://store.vendor.example/usercenter?url="
                        + URLEncoder.encode(url, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Splits on ';' and then on '=', keeping a term only if it yields exactly two parts. "k=a=b"
     * is skipped, and for "a=1; b=2" the second key is " b", because nothing is trimmed. Null or
     * empty input gives an empty map, and a repeated key keeps its last value.
     */
    public Map<String, String> parseCookies(String input) {
        Map<String, String> kvMap = new HashMap<>();
        if (!TextUtils.isEmpty(input)) {
            String[] termArray = input.split(";");
            for (String term : termArray) {
                if (!TextUtils.isEmpty(term)) {
                    String[] kv = term.split("=");
                    if (kv == null || kv.length != 2) {
                        continue;
                    }
                    String k = kv[0];
                    String v = kv[1];
                    kvMap.put(k, v);
                }
            }
        }
        return kvMap;
    }

    // it is an overrideable method~
    protected void onTitleReceived(String title) {
    }

    @Override
    public void onSellDetailSkip() {
        // Closes the host activity; it does not check that getActivity() is non-null.
        getActivity().finish();
    }

    @Override
    public void onSaveImage(String imageUrl) {
        // Saves at once when storage permission is already held. Otherwise it stores the URL and
        // requests the permission with code 101, and onPermissionsGranted finishes the save.
        if (ZanPermissions.hasPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            saveImage(imageUrl);
        } else {
            pendingImageUrl = imageUrl;
            ZanPermissions.requestPermissions(this, 101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onGoToNative(String activityName) {
        // empty
    }

    @Override
    public void onRequestMapAddress() {
        if (getActivity() instanceof DataCallback) {
            ((DataCallback) getActivity()).onRequestMapAddress();
        }
    }

    @Override
    public void onPutMapAddress(String address) {
        if (getActivity() instanceof DataCallback) {
            ((DataCallback) getActivity()).onPutMapAddress(address);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Hands the result to ZanPermissions, which reports back through this fragment's
        // onPermissionsGranted or onPermissionsDenied.
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the never-ask-again check returns false, a dialog with a single positive button is
        // shown instead; its click handler does nothing further.
        if (!ZanPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_denied_notice, getString(R.string
                        .app_name)),
                R.string.permission_setting, R.string.cancel, perms, new
                        PermissionDialogListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                })) {
            DialogHelper.createTwoButtonDialog(getActivity(), "", getString(R.string.permission_warning_message,
                    getString(R.string.app_name)), getString(R.string.positive), null, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, false);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Does not check requestCode; code 101 from onSaveImage is the only request made here, and
        // it saves the URL stored by that call.
        saveImage(pendingImageUrl);
    }

}
