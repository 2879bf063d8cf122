/*
 * Pays an order by bank card through the pay SDK's cashier connected to a PaymentHost, then opens
 * the order's sale-slip screen and checks its fields and its printout. setUp starts the Backend
 * and the PaymentHost, names the card and printer files through system properties, sets the build
 * model, and initializes TerminalManager with a fixed CashierSetting aimed at the host's port.
 * tearDown closes both and clears the properties. run turns each cashier Observable into its first
 * value or error while launching the swipe screen the cashier starts, and the second test
 * initializes the terminal again with another device type before paying.
 */
package com.youzan.meiye.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.youzan.cashier.support.core.SwipeCardEntity;
import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.R;
import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.pay.sdk.activity.SwipeActivity;
import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.SettingProvider;
import com.youzan.pay.sdk.TerminalManager;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import payhost.PaymentHost;
import sunmi.payment.L3Activity;

/** The bank-card sale slip of an order paid on the card terminal (WPOS stand-in), shown and printed again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class OrderSaleSlipTest {
    /**
     * The order both tests use; the order id sent to the terminal is this number with AD in front.
     */
    private static final String ORDER = "E20261215000003";
    private Backend backend;
    private PaymentHost host;
    /**
     * File the printer writes to, named through the cloudpos.printer.file property; slipText reads
     * it.
     */
    private File slips;
    /**
     * Kept as a field so the second test can change deviceType and initialize TerminalManager
     * again with the same merchant values.
     */
    private CashierSetting setting;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        host = PaymentHost.start();
        Application app = RuntimeEnvironment.getApplication();
        slips = new File(app.getCacheDir(), "printer.txt");
        // Both properties are cleared in tearDown, so later tests do not see them.
        System.setProperty("cloudpos.printer.file", slips.getPath());
        System.setProperty("cloudpos.card", "src/test/resources/cards/swipe.properties");
        ShadowBuild.setModel("WPOS-3");
        setting = new CashierSetting();
        setting.deviceType = 1;
        setting.channelType = 2;
        setting.merchantId = "898100012340001";
        setting.terminalId = "10700001";
        setting.merchantName = "美业测试店";
        setting.serverHost = "127.0.0.1";
        // The cashier connects to the PaymentHost started above through its local port.
        setting.serverPort = host.getPort();
        TerminalManager.init(new SettingProvider.FixedSettingProvider(setting));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        backend.stop();
        System.clearProperty("cloudpos.printer.file");
        System.clearProperty("cloudpos.card");
    }

    @Test
    public void saleSlipOfACardPaidOrderShowsAndPrints() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The terminal is signed in before paying; run returns the first emitted value, which must
        // be true.
        assertEquals(true, run(TerminalManager.getCashier().resign(caller)));
        PayRequest sale = new PayRequest();
        sale.amount = 38800;
        sale.orderId = "AD" + ORDER;
        PayResult paid = (PayResult) run(TerminalManager.getCashier().pay(caller, sale));
        assertTrue(paid.getMessage(), paid.isSuccess());
        // The Backend learns of the card payment separately: the order is marked paid with channel
        // 130 and amount 38800, and a payment is recorded under the terminal order id.
        backend.orders.markPaid(ORDER, 130, 38800);
        backend.common.recordPayment(ORDER, 130, "银行卡", sale.orderId);
        // Deleting the file clears anything written while paying, so the later wait matches only
        // what the print button writes.
        slips.delete();

        // the paid order's detail offers the slip
        Intent intent = new Intent(caller, OrderDetailActivity.class).putExtra("order_no", ORDER);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        Button slipButton = detail.findViewById(R.id.order_detail_negative_btn);
        // The negative button shows the slip label only once the detail has loaded, so the wait
        // covers the load.
        Await.idleUntil(() -> "银行卡签购单".contentEquals(slipButton.getText()));
        assertTrue(slipButton.isEnabled());
        slipButton.performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(ORDER, opened.getStringExtra("order_no"));
        OrderSaleSlipDetailActivity activity = Robolectric.buildActivity(OrderSaleSlipDetailActivity.class, opened).setup().get();
        Button print = activity.findViewById(R.id.order_neutral_btn);
        Await.idleUntil(print::isEnabled);

        assertEquals("美业测试店", right(activity, R.id.merchant_name_item));
        // Only the ending is checked: the last four digits, two spaces and the /X suffix.
        assertTrue(right(activity, R.id.card_number_item).endsWith("0013  /X"));
        assertEquals(paid.getReference(), right(activity, R.id.refer_no_item));
        print.performClick();
        // The printer writes the slip line by line: wait until its reference line is there.
        String reference = "检索参考号(REFERNO):" + paid.getReference();
        Await.idleUntil(() -> slipText().contains(reference));
        // Repeated as an assertion whose message is the whole slip text, so a mismatch shows what
        // was printed.
        assertTrue(slipText(), slipText().contains(reference));
    }

    @Test
    public void sunmiSaleSlipShowsOnlyTheLastFourDigits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The brand, model and deviceType are changed before TerminalManager is initialized again,
        // and L3Activity.install is called on the application before any payment.
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("P1N");
        L3Activity.install(app);
        setting.deviceType = 2;
        TerminalManager.init(new SettingProvider.FixedSettingProvider(setting));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(true, run(TerminalManager.getCashier().resign(caller)));
        SwipeCardEntity sale = new SwipeCardEntity(38800, "AD" + ORDER, "388.00", "1", "388.00", "0.00", "");
        // This payment goes through SwipeCardUtil with a SwipeCardEntity for 38800 instead of a
        // PayRequest.
        PayResult paid = (PayResult) run(SwipeCardUtil.swipeCard(caller, sale, ORDER, false));
        assertTrue(paid.getMessage(), paid.isSuccess());

        Intent intent = new Intent(caller, OrderSaleSlipDetailActivity.class).putExtra("order_no", ORDER);
        OrderSaleSlipDetailActivity activity = Robolectric.buildActivity(OrderSaleSlipDetailActivity.class, intent).setup().get();
        Button print = activity.findViewById(R.id.order_neutral_btn);
        // the slip asks the payment app for the trade again
        Await.idleUntil(() -> {
            // launchStarted is called on every poll, so a launch made after the slip screen opened
            // is handled too.
            L3Activity.launchStarted(app);
            return print.isEnabled();
        });

        // The full masked number is asserted here: six leading digits, six asterisks, the last
        // four, two spaces and /S.
        assertEquals("622260******0013  /S", right(activity, R.id.card_number_item));
    }

    /**
     * Returns the printer file as UTF-8, or an empty string while it is missing or unreadable, so
     * the polling wait keeps going instead of failing.
     */
    private String slipText() {
        try {
            return slips.exists() ? new String(Files.readAllBytes(slips.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Reads the right-hand text of one detail row: row is that row's id, and the value is in its
     * order_info_item_info child.
     */
    private static String right(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.order_info_item_info)).getText().toString();
    }

    /** The first answer of the terminal, running the swipe screen it starts as Android would. */
    private static Object run(rx.Observable<?> observable) throws Exception {
        // compareAndSet keeps only the first value or error and ignores later emissions.
        AtomicReference<Object> out = new AtomicReference<>();
        observable.subscribe(value -> out.compareAndSet(null, value), error -> out.compareAndSet(null, error));
        Application app = RuntimeEnvironment.getApplication();
        Await.idleUntil(() -> {
            // When launchStarted reports false, the next Intent the application started is built
            // as a SwipeActivity through setup, which runs the payment on that screen.
            if (!L3Activity.launchStarted(app)) {
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    Robolectric.buildActivity(SwipeActivity.class, started).setup();
                }
            }
            return out.get() != null;
        });
        return out.get();
    }
}
