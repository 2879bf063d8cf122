/*
 * Renders two screens under Robolectric, with a Backend created before and stopped after each
 * test. The QR test fetches a code from QrCodeService, shows QrDialogFragment inside a plain
 * AppCompatActivity, and checks the image width and three text views. The web test starts
 * ZanWebViewActivity with a url and a title, and checks the title view and the address the web
 * view last loaded.
 */
package com.youzan.meiye.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.youzan.cashier.webview.ZanWebView;
import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.common.http.service2.QrCodeService;
import com.youzan.meiye.common.model.QrCodeResult;
import com.youzan.meiye.common.system.QrDialogFragment;
import com.youzan.meiye.common.web.ZanWebViewActivity;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

/** The QR dialog and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class ScreensTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void qrDialogShowsTheServersQrWithItsTexts() throws Exception {
        QrCodeResult qr = Await.first(new QrCodeService().createQrCode("https://pay.example/card/7", false));
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, as AppCompat views need an AppCompat
        // theme.
        host.get().setTheme(R.style.CommonTheme);
        AppCompatActivity activity = host.setup().get();

        QrDialogFragment.newInstance(qr.base64, "扫码办卡", "会员卡", "100.00", "金额", "请顾客扫码")
                .show(activity.getSupportFragmentManager(), "qr");
        // show commits the fragment transaction asynchronously, so the main looper is idled before
        // the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((QrDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("qr")).getDialog();

        assertTrue(dialog.isShowing());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_dialog_qr)).getDrawable();
        // 200 is the pixel width the decoded QR bitmap is expected to have.
        assertEquals(200, image.getBitmap().getWidth());
        assertEquals("扫码办卡", text(dialog, R.id.qr_dialog_title));
        assertEquals("100.00", text(dialog, R.id.qr_dialog_amount));
        assertEquals("请顾客扫码", text(dialog, R.id.qr_dialog_statement));
    }

    @Test
    public void webPageOpensTheUrlInsideTheUserCenter() throws Exception {
        String url = "https://h5.example/goods?id=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZanWebViewActivity.class)
                .putExtra("WEB_VIEW_URL", url).putExtra("WEB_VIEW_TITLE", "商品详情");
        ZanWebViewActivity activity = Robolectric.buildActivity(ZanWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("商品详情", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());
        ZanWebView webView = activity.findViewById(R.id.fragment_web_view);
        assertEquals("https://store.vendor.example/usercenter?url=" + URLEncoder.encode(url, "UTF-8"),
                shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Returns as a String the text of the dialog's TextView with the given id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
