package com.youzan.pay.channel_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.unionpay.cloudpos.POSTerminal;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.channel_sdk.activity.TradeSwipeCardActivity;
import com.youzan.pay.channel_sdk.bean.PayRequest;
import com.youzan.pay.channel_sdk.bean.PayResult;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.handle.PosSessionThread;
import com.youzan.pay.channel_sdk.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import payhost.PaymentHost;

/**
 * The card screen of the channel SDK: signed on with the payment-host stand-in, it reads the
 * stripe test card, takes its PIN and sends the sale (TL framing) to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeSwipeCardTest {
    private static final String PAN = "6222600000000000013";

    private Application app;
    private PaymentHost host;
    private final List<Activity> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = PaymentHost.start();
        SharedPrefsUtil.putValue(app, PosTerminalHelper.KEY_MERCHANT_NO, "898100012340002");
        SharedPrefsUtil.putValue(app, PosTerminalHelper.KEY_TERMINAL_NO, "10700009");
        System.setProperty("cloudpos.card", "src/test/resources/cards/swipe.properties");
    }

    @After
    public void tearDown() throws Exception {
        // The back button stops each screen's card reading, as the cashier would; then the
        // devices are left to close so that nothing runs on into the next test.
        for (Activity screen : screens) {
            screen.findViewById(R.id.goback).performClick();
        }
        settle();
        host.close();
        System.clearProperty("cloudpos.card");
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Activity open(PayRequest request) {
        Intent intent = new Intent(app, TradeSwipeCardActivity.class).putExtra("request", request);
        Activity screen = Robolectric.buildActivity(TradeSwipeCardActivity.class, intent).setup().get();
        screens.add(screen);
        return screen;
    }

    private String signOn() throws Exception {
        final AtomicReference<Object> code = new AtomicReference<>();
        PINPadDevice pinPad = (PINPadDevice) POSTerminal.getInstance(app).getDevice("cloudpos.device.pinpad");
        PosSessionThread session = new PosSessionThread(pinPad, app, (Map<String, Object> m) -> code.set(m.get("retCode")));
        session.start();
        session.join(10000);
        return (String) code.get();
    }

    private PaymentHost.Entry waitForSale() throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            List<PaymentHost.Entry> journal = host.journal();
            if (!journal.isEmpty() && "0200".equals(journal.get(journal.size() - 1).mti)) {
                return journal.get(journal.size() - 1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the host saw no sale");
    }

    @Test
    public void swipedSaleReachesTheHostAndIsApproved() throws Exception {
        // signed on again: the terminal's new keys are on the PIN pad
        assertEquals("-21", signOn());

        PayRequest request = new PayRequest();
        request.setOrderNum("E20261216001");
        request.setAmount(2345);
        Activity screen = open(request);
        assertEquals("E20261216001", ((TextView) screen.findViewById(R.id.orderNumText)).getText().toString());
        assertEquals("0.00", ((TextView) screen.findViewById(R.id.trade_amount)).getText().toString());

        PaymentHost.Entry sale = waitForSale();
        assertEquals("10700009", sale.terminal);
        assertEquals(2345, sale.amount);
        assertEquals("00", sale.responseCode);
        assertEquals(100000 - 2345, host.balance(PAN));
    }

    @Test
    public void refusedKeysSignTheTerminalOnAgainAndEndTheScreen() throws Exception {
        assertEquals("-21", signOn());
        // A host that has not signed this terminal on can't check its MAC and answers A0.
        host.close();
        host = PaymentHost.start();

        PayRequest request = new PayRequest();
        request.setOrderNum("E20261216002");
        request.setAmount(100);
        Activity screen = open(request);
        long deadline = System.currentTimeMillis() + 15000;
        while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the screen did not end", screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        PayResult result = shadowOf(screen).getResultIntent().getParcelableExtra("result");
        assertEquals("-21", result.getRetCode());
        assertTrue(host.journal().isEmpty());
        assertEquals(100000, host.balance(PAN));
        // the second sign-on gave the terminal keys this host knows: the next sale goes through
        // (once the first screen's reader has closed the shared devices)
        settle();
        open(request);
        assertEquals("00", waitForSale().responseCode);
    }
}
