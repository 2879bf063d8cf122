/*
 * Drives JsBridge the way a page would, by calling the JavaScript interface object that the
 * registered ZanWebView exposes. Each callback that is reached is recorded as a string in calls.
 * Dispatch happens on the main looper, so each test issues its calls, idles the looper and then
 * compares the recorded list, whose order matches the call order.
 */
package com.youzan.cashier.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.youzan.cashier.webview.jsbridge.JsBridge;
import com.youzan.cashier.webview.jsbridge.callbacks.ActionCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.DataCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.GoToNativeCallback;
import com.youzan.cashier.webview.jsbridge.callbacks.SaveImageCallback;
import com.youzan.fringe.BridgeWebView;
import com.youzan.fringe.method.JsMethodCompat;
import com.youzan.fringe.subscriber.MethodSubscriberCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Shared by Callbacks and the anonymous subscriber; JUnit creates a new test instance for each
     * test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private ZanWebView webView;
    private BridgeWebView.Bridge page;

    /**
     * One object implements all four callback interfaces, and each method records its name and
     * arguments.
     */
    private class Callbacks implements ActionCallback, SaveImageCallback, DataCallback, GoToNativeCallback {
        @Override public void onAction(String action, String json) { calls.add("action " + action + " " + json); }
        @Override public void onSaveImage(String url) { calls.add("saveImage " + url); }
        @Override public void onPutMapAddress(String data) { calls.add("putData " + data); }
        @Override public void onRequestMapAddress() { calls.add("getData"); }
        @Override public void onGoToNative(String page) { calls.add("gotoNative " + page); }
    }

    @Before
    public void setUp() {
        webView = new ZanWebView(Robolectric.buildActivity(Activity.class).setup().get());
        // The JavaScript interface is looked up only after registering the callbacks on this view.
        JsBridge.getInstance().register(webView, new Callbacks());
        // The object the WebView hands the page's calls to.
        page = (BridgeWebView.Bridge) shadowOf(webView).getJavascriptInterface(BridgeWebView.BRIDGE_NAME);
    }

    @Test
    public void pageCallsReachTheirCallbacks() {
        // A doAction whose action is saveImage reaches onSaveImage with the url, while the print
        // action reaches onAction with its params.
        page.call("doAction", "{\"action\":\"saveImage\",\"url\":\"http://127.0.0.1/a.png\"}");
        page.call("doAction", "{\"action\":\"print\",\"params\":{\"n\":1}}");
        page.call("putData", "{\"page\":\"gaode_map_address\",\"lat\":1}");
        page.call("getData", "{\"datatype\":\"gaode_map_address\"}");
        page.call("gotoNative", "{\"page\":\"member\"}");
        // Nothing is delivered until the main looper runs.
        assertEquals(0, calls.size());

        shadowOf(Looper.getMainLooper()).idle();
        // The print params come back re-serialized, with 1 as 1.0, while putData receives its JSON
        // text unchanged.
        assertEquals(Arrays.asList("saveImage http://127.0.0.1/a.png", "action print {\"n\":1.0}",
                "putData {\"page\":\"gaode_map_address\",\"lat\":1}", "getData", "gotoNative member"), calls);
    }

    @Test
    public void subscriberOfTheOtherFormIsReachedAndUnknownMethodsAreDropped() {
        // Written like ConfigNativeSubscriber: getMethodName() and handle().
        webView.getJsBridgeManager().addSubscriber(new MethodSubscriberCompat() {
            @Override public String getMethodName() { return "configNative"; }
            @Override public void handle(WebView view, JsMethodCompat method) { calls.add("configNative " + method.getParams()); }
        });

        page.call("configNative", "{\"configs\":[]}");
        // An unknown method name produces no callback and no exception.
        page.call("noSuchMethod", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("configNative {\"configs\":[]}"), calls);
    }
}
