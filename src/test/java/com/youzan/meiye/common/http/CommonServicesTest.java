/*
 * Calls the common services with a Backend created before and stopped after each test. The tests
 * cover QR creation through a short link, an empty-text request that comes back as an error, a
 * pay-result query through a gateway service, and a shop-validity fetch that also saves its result
 * into PreferenceStore.
 */
package com.youzan.meiye.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.base.network.ServiceFactory;
import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.utils.QrCodeUtil;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.http.api.OrderPayApi;
import com.youzan.meiye.common.http.service2.QrCodeService;
import com.youzan.meiye.common.http.service2.ShopValidService;
import com.youzan.meiye.common.model.QrCodeResult;
import com.youzan.meiye.common.model.order.OrderPayResult;
import com.youzan.meiye.common.model.shop.valiad.ShopValidInfo;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Services built by the app's two factories get the stand-in's envelope; ResponseTransformer hands
 * on its data, or raises NetException with the server's code and message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class CommonServicesTest {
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
    public void qrCodeForAShortLinkComesAsAnImage() throws Exception {
        // With true the returned qrUrl is a short link; asking backend.common for its target gives
        // back the original url.
        QrCodeResult result = Await.first(new QrCodeService().createQrCode("https://pay.example/o/42", true));
        assertEquals("https://pay.example/o/42", backend.common.shortLinkTarget(result.qrUrl));
        Bitmap qr = QrCodeUtil.decodeBase64Image(result.base64);
        assertEquals(200, qr.getWidth());
    }

    @Test
    public void serverErrorCodeBecomesNetException() throws Exception {
        try {
            // An empty text is refused: the envelope's code 400 and its message arrive as
            // NetException's code and message rather than as data.
            Await.first(new QrCodeService().createQrCode("", false));
            throw new AssertionError("no error");
        } catch (NetException e) {
            assertEquals(400, e.code);
            assertEquals("txt 不能为空", e.getMessage());
        }
    }

    @Test
    public void gatewayServiceReadsPayResult() throws Exception {
        OrderPayApi api = ServiceFactory.createService(OrderPayApi.class, "https://shop.example/api/gw/");
        // The argument is a JSON array of order numbers; compose applies ResponseTransformer so
        // that Await.first receives the unwrapped OrderPayResult.
        OrderPayResult paid = Await.first(api.queryPayResult("[{\"orderNo\":\"E20261215000001\"}]")
                .compose(new ResponseTransformer<OrderPayResult>()));
        assertEquals(OrderPayResult.ORDER_PAY_WAY_STATUS_COMPLETE, paid.payStatus);
    }

    @Test
    public void shopValidityIsFetchedAndKept() throws Exception {
        ShopValidInfo info = Await.first(new ShopValidService().fetchShopValidInfo());
        // the seeded service period is over
        assertEquals(0, info.validStatus);
        assertEquals(0, info.remainTime);
        // The fetch also saves its result under "shop_valid_info", the same key clearShop removes
        // in AppStateTest.
        ShopValidInfo kept = PreferenceStore.getInstance().get("shop_valid_info", ShopValidInfo.class);
        assertNotNull(kept);
        assertEquals(info.expireTime, kept.expireTime);
        // A positive localUpdateTime shows the saved copy was given a local timestamp.
        assertTrue(kept.localUpdateTime > 0);
    }
}
