/*
 * Drives the cashier that TerminalManager returns through sign-in, sale, query and error paths
 * against a local PaymentHost. The card comes from a properties file named by the cloudpos.card
 * property, and printed slips go to the file named by cloudpos.printer.file. setUp starts the
 * host, points those properties at files and initialises the cashier with the host's port; a test
 * may then change the card, device model or settings before signing in. Every cashier call goes
 * through run, which turns its Observable into one answer while pumping the main looper; the
 * checks then read the host journal, card balances and the slip file.
 */
package com.youzan.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.pay.sdk.activity.SwipeActivity;
import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.bean.QueryRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.weipass.cashier.CoreAppStandIn;
import payhost.PaymentHost;
import rx.Observable;
import sunmi.payment.L3Activity;

/**
 * Card payments the way the app asks for them (TerminalManager's cashier), on a WPOS terminal with
 * the ISO 8583 channel and on a Sunmi terminal with its payment app, against the payment-host
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    /**
     * Card number in the swipe card file. Host balances are keyed by it, and on a new host it
     * starts at 100000, as the balance checks show.
     */
    private static final String SWIPE_PAN = "6222600000000000013";

    private Application app;
    private Activity caller;
    private PaymentHost host;
    /**
     * Printer output file. It is absent until something prints, which slipText relies on.
     */
    private File slips;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A plain started activity, passed to every cashier call as its caller.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        host = PaymentHost.start();
        slips = new File(app.getCacheDir(), "printer.txt");
        System.setProperty("cloudpos.printer.file", slips.getPath());
        // Defaults every test starts from: the swipe card, the model below and device type 1.
        // Tests override them before signing in.
        useCard("swipe");
        ShadowBuild.setModel("WPOS-3");
        initCashier(1);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        // Only the wrong-PIN test sets cloudpos.pin, but it is cleared after every test so it
        // cannot carry into the next one.
        System.clearProperty("cloudpos.card");
        System.clearProperty("cloudpos.pin");
        System.clearProperty("cloudpos.printer.file");
    }

    private void initCashier(int deviceType) {
        // Channel type 2 is the default; only the cashier-service test passes 1.
        initCashier(deviceType, 2);
    }

    private void initCashier(int deviceType, int channelType) {
        CashierSetting setting = new CashierSetting();
        setting.deviceType = deviceType;
        setting.channelType = channelType;
        setting.merchantId = "898100012340001";
        setting.terminalId = "10700001";
        setting.merchantName = "美业测试店";
        setting.serverHost = "127.0.0.1";
        // The cashier reaches the host on loopback at whatever port the host bound, so this must
        // run after PaymentHost.start.
        setting.serverPort = host.getPort();
        // Each call hands TerminalManager a new fixed setting, so a later initCashier in a test
        // replaces the one from setUp.
        TerminalManager.init(new SettingProvider.FixedSettingProvider(setting));
    }

    private void useCard(String name) {
        System.setProperty("cloudpos.card", "src/test/resources/cards/" + name + ".properties");
    }

    /**
     * The amount is in minor units: 1234 prints as RMB 12.34 on the slip.
     */
    private static PayRequest sale(long amount, String orderId) {
        PayRequest request = new PayRequest();
        request.amount = amount;
        request.orderId = orderId;
        return request;
    }

    /**
     * Waits for the first value or error, idling the main looper and starting the activities the
     * app starts, as Android would.
     */
    private Object run(Observable<?> observable) throws Exception {
        final AtomicReference<Object> out = new AtomicReference<>();
        // compareAndSet from null keeps only the first value or error, so a later emission cannot
        // overwrite the answer. A null value would look like no answer and run out the clock.
        observable.subscribe(value -> out.compareAndSet(null, value), error -> out.compareAndSet(null, error));
        long deadline = System.currentTimeMillis() + 30000;
        while (out.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Until the payment app's own launch has begun, any activity the cashier starts is
            // built as SwipeActivity from its intent, as the system would start it. Once
            // launchStarted reports true, started intents are left alone.
            if (!L3Activity.launchStarted(app)) {
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    Robolectric.buildActivity(SwipeActivity.class, started).setup();
                }
            }
            Thread.sleep(20);
        }
        // Thirty seconds with neither a value nor an error fails here instead of returning null.
        assertTrue("no answer in time", out.get() != null);
        return out.get();
    }

    private void signIn() throws Exception {
        // resign emits true when sign-in succeeds and false when the host's answer is missing, as
        // the resign test shows.
        assertEquals(true, run(TerminalManager.getCashier().resign(caller)));
    }

    private PayResult pay(long amount, String orderId) throws Exception {
        // Signs in before every sale so the terminal has current keys. error skips this step, so
        // tests that use it sign in first themselves.
        signIn();
        Object result = run(TerminalManager.getCashier().pay(caller, sale(amount, orderId)));
        assertTrue(String.valueOf(result), result instanceof PayResult);
        return (PayResult) result;
    }

    /**
     * Expects the pay Observable to fail; the tests match on its message.
     */
    private String error(long amount, String orderId) throws Exception {
        Object result = run(TerminalManager.getCashier().pay(caller, sale(amount, orderId)));
        assertTrue(String.valueOf(result), result instanceof Throwable);
        return ((Throwable) result).getMessage();
    }

    private PaymentHost.Entry lastEntry(String mti) {
        List<PaymentHost.Entry> journal = host.journal();
        // Walks the journal from the end, so the latest message of the given type wins. For
        // example, after a reversal lastEntry("0200") still finds the sale even though the 0400
        // came later.
        for (int i = journal.size() - 1; i >= 0; i--) {
            if (journal.get(i).mti.equals(mti)) {
                return journal.get(i);
            }
        }
        throw new AssertionError("host saw no " + mti);
    }

    private String slipText() throws Exception {
        // A missing file reads as "", so a test that printed nothing can compare against the empty
        // string.
        return slips.exists() ? new String(Files.readAllBytes(slips.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void resignSignsInWithTheHostAndFailsWithoutItsAnswer() throws Exception {
        assertEquals(true, run(TerminalManager.getCashier().resign(caller)));

        // Drops only the next reply, so the first resign above is unaffected and the second one
        // gets no answer.
        host.loseNextReply();
        assertEquals(false, run(TerminalManager.getCashier().resign(caller)));
    }

    @Test
    public void swipeSaleIsApprovedAndItsSlipPrints() throws Exception {
        ZanLog.init(app);
        File log = new File(ZanLog.getLogs());
        // Deletes the old log so the check below sees only what this sale wrote.
        log.delete();
        PayResult result = pay(1234, "E20261215001");

        assertTrue(result.getMessage(), result.isSuccess());
        PaymentHost.Entry sale = lastEntry("0200");
        assertEquals("00", sale.responseCode);
        assertEquals(1234, sale.amount);
        assertEquals(sale.reference, result.getReference());
        assertEquals(sale.stan, result.getVoucher());
        assertEquals("SWIPE_CARD", result.getCardType());
        // The host took 1234 off the starting 100000, leaving 98766.
        assertEquals(100000 - 1234, host.balance(SWIPE_PAN));

        String slip = slipText();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the title occurs: two printed slips.
        assertEquals(slip, 2, slip.split("POS签购单", -1).length - 1);
        // The slip masks the card number down to its first six and last four digits, 622260 and
        // 0013, with /S marking the swipe.
        assertTrue(slip, slip.contains("卡号(CARD NUMBER):622260*********0013  /S"));
        assertTrue(slip, slip.contains("检索参考号(REFERNO):" + sale.reference));
        assertTrue(slip, slip.contains("批次号(BATCH NO):000001"));
        // 1234 minor units are printed as 12.34.
        assertTrue(slip, slip.contains("交易金额(MOUNT): RMB 12.34"));
        // the log keeps neither the card number nor its track 2
        String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertFalse(logged, logged.contains(SWIPE_PAN));
    }

    @Test
    public void chipSaleWithPinIsApproved() throws Exception {
        // Replaces setUp's swipe card with the chip card file before sign-in.
        useCard("chip");
        PayResult result = pay(5000, "E20261215002");

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("IC_CARD", result.getCardType());
        assertEquals(lastEntry("0200").reference, result.getReference());
        PrintInfo printInfo = result.getPrintInfo();
        assertEquals("01", printInfo.getPanSn());
        // The ARQC data is checked only by its length, 12 characters.
        assertEquals(12, printInfo.getArqcData().length());
        // Same masking as for the swipe, here ending in /I for the chip card.
        assertTrue(slipText(), slipText().contains("622260*********0021  /I"));
    }

    @Test
    public void wrongPinIsDeclinedWithoutASlip() throws Exception {
        // A PIN that differs from the one in the card file, so the host declines the sale.
        System.setProperty("cloudpos.pin", "111111");
        signIn();

        String message = error(1234, "E20261215003");

        assertTrue(message, message.contains("密码错误"));
        // The host still received the sale and answered 55; the balance is unchanged and no slip
        // was written.
        assertEquals("55", lastEntry("0200").responseCode);
        assertEquals(100000, host.balance(SWIPE_PAN));
        assertEquals("", slipText());
    }

    @Test
    public void lostAnswerIsAnErrorAndTheSaleIsReversed() throws Exception {
        signIn();
        // The sale reaches the host and is booked, but its reply is dropped, so the cashier has to
        // reverse it.
        host.loseNextReply();

        String message = error(2000, "E20261215004");

        assertTrue(message, message.contains("支付服务器通信发生错误"));
        PaymentHost.Entry sale = lastEntry("0200");
        // The host marks the sale reversed and approves an 0400 carrying the sale's STAN, which
        // returns the balance to 100000.
        assertTrue(sale.reversed);
        assertEquals("00", lastEntry("0400").responseCode);
        assertEquals(sale.stan, lastEntry("0400").stan);
        assertEquals(100000, host.balance(SWIPE_PAN));
    }

    @Test
    public void queryFindsAnEarlierSale() throws Exception {
        PayResult sale = pay(800, "E20261215005");

        QueryRequest query = new QueryRequest();
        query.orderId = "E20261215005";
        // For an earlier order, query answers with a PrintInfo instead of a PayResult.
        PrintInfo printInfo = (PrintInfo) run(TerminalManager.getCashier().query(caller, query));

        assertEquals(sale.getReference(), printInfo.getReference());
        // The amount comes back as 12 zero-padded digits: 800 becomes 000000000800.
        assertEquals("000000000800", printInfo.getAmount());
        assertTrue(printInfo.isLastQuery());
    }

    @Test
    public void swipedChipCardIsRefusedUntilTheReadsRunOut() throws Exception {
        File card = new File(app.getCacheDir(), "chip-swiped.properties");
        // A card file written during the test: a magnetic-stripe read carrying a chip card's track
        // 2, plus its PIN.
        Files.write(card.toPath(), "type=MSR\ntrack2=6222600000000000021=2512201\npin=654321\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("cloudpos.card", card.getPath());
        signIn();

        String message = error(1000, "E20261215006");

        assertEquals("不支持的银行卡类型 【2】", message);
        // The refusal comes before any message the host journals.
        assertTrue(host.journal().isEmpty());
    }

    @Test
    public void sunmiSaleGoesThroughItsPaymentApp() throws Exception {
        // Sets a second terminal brand and model, device type 2, and the installed payment app, so
        // the sale runs through that app.
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("P1N");
        initCashier(2);
        L3Activity.install(app);

        PayResult result = pay(1500, "E20261215007");

        assertTrue(result.getMessage(), result.isSuccess());
        PaymentHost.Entry sale = lastEntry("0200");
        // The host sees terminal SM000001 instead of the 10700001 that initCashier configures.
        assertEquals("SM000001", sale.terminal);
        assertEquals(sale.reference, result.getReference());
        assertEquals("E20261215007", result.getOrderId());
        assertEquals(100000 - 1500, host.balance(SWIPE_PAN));
    }

    @Test
    public void wposCoreAppSaleGoesThroughTheCashierService() throws Exception {
        // Device type 1 with channel type 1 and the service that CoreAppStandIn installs. The sale
        // goes through that service, and the host sees terminal WP000001.
        initCashier(1, 1);
        CoreAppStandIn.install(app);

        PayResult result = pay(2500, "E20261215009");

        assertTrue(result.getMessage(), result.isSuccess());
        PaymentHost.Entry sale = lastEntry("0200");
        assertEquals("WP000001", sale.terminal);
        assertEquals(sale.reference, result.getReference());
        assertEquals("SWIPE_CARD", result.getCardType());
        assertEquals(100000 - 2500, host.balance(SWIPE_PAN));
    }

    @Test
    public void otherDevicesAnswerThatCardPaymentIsNotSupported() throws Exception {
        // A model the SDK does not count as a POS terminal, together with device type 0.
        ShadowBuild.setModel("Pixel 7");
        initCashier(0);

        Object result = run(TerminalManager.getCashier().pay(caller, sale(100, "E20261215008")));

        // No sign-in happens here; run returns the failure itself, cast to Throwable.
        assertEquals("不支持的设备类型", ((Throwable) result).getMessage());
        assertFalse(TerminalManager.isPos());
    }
}
