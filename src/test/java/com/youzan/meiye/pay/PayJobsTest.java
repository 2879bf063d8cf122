/*
 * Runs the cashier's payment flows end to end. Each test saves or picks an order in the Backend,
 * starts PayProxyActivity through pay with an amount and a payment type, and follows the screens
 * the app opens using next and nextScreen. It then checks the Backend's orders, balances and
 * payments. setUp sets the build model, initializes PaySdk and CashierSupport again after clearing
 * DeviceManager's static instance, sends printer output to a file and starts the Backend. The card
 * tests also start a PaymentHost and sign the terminal in before paying, and every wait goes
 * through waitFor.
 */
package com.youzan.meiye.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.youzan.cashier.support.CashierSupport;
import com.youzan.cashier.support.DeviceManager;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.banka.presenter.BankaPresenter;
import com.youzan.meiye.memberapi.model.OrderAssetsInfo;
import com.youzan.meiye.orderapi.OrderApiHolder;
import com.youzan.meiye.orderapi.model.create.request.OrderSaveEntity;
import com.youzan.meiye.orderapi.model.item.OrderBuyerEntity;
import com.youzan.meiye.orderapi.model.item.OrderItemEntity;
import com.youzan.meiye.pay.ui.PayProxyActivity;
import com.youzan.meiye.pay.ui.PaySuccessActivity;
import com.youzan.meiye.pay.ui.ThirdPayActivity;
import com.youzan.meiye.pay.ui.pay.CheckoutScanFragment;
import com.youzan.meiye.pay.ui.pay.MemberPayActivity;
import com.youzan.meiye.pay.ui.recharge.RechargeQrFragment;
import com.youzan.meiye.payapi.model.PayInputEntity;
import com.youzan.pay.sdk.PaySdk;
import com.youzan.pay.sdk.TerminalManager;
import com.youzan.pay.sdk.activity.SwipeActivity;
import com.youzan.stubs.Backend;
import com.youzan.stubs.OrderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import payhost.PaymentHost;

/**
 * The payment jobs as the cashier runs them on a WPOS terminal: PayProxyActivity hands the order
 * to the payment screen, which pays through the pay stand-in; the success screen prints the
 * receipt on the terminal's printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class PayJobsTest {
    private Backend backend;
    /**
     * File the printer writes receipts to, named through the property set in setUp;
     * assertReceiptPrinted reads it.
     */
    private File receipts;

    @Before
    public void setUp() throws Exception {
        // A WPOS terminal; the app picks its cashier and printers at start, so those start again.
        ShadowBuild.setModel("WPOS-3");
        PaySdk.init();
        // DeviceManager keeps a static instance. Nulling it by reflection makes
        // CashierSupport.init build a new one for the model set above instead of reusing one left
        // by an earlier test.
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        CashierSupport.init(RuntimeEnvironment.getApplication());
        // The scan screens' beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        receipts = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipts.txt");
        System.setProperty("printer.wangpos.file", receipts.getPath());
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("printer.wangpos.file");
    }

    /** Idles the main looper, with short sleeps (the app polls every 2 s), until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks the condition, idles the main looper, sleeps 20 ms, and fails after 30 seconds
        // with the description in the message.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the app to open the next screen and opens it as Android would. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        return nextScreen(type).get();
    }

    /** As next, keeping the controller to drive the screen's lifecycle. */
    static <T extends Activity> ActivityController<T> nextScreen(Class<T> type) throws Exception {
        // Each poll takes one Intent off the application's started-activity queue. The first
        // activity started must therefore be of the expected type, or the class-name assertion
        // fails.
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(type.getSimpleName(), () -> {
            started.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return started.get() != null;
        });
        assertEquals(type.getName(), started.get().getComponent().getClassName());
        // setup runs create, start and resume, so the screen's own code runs and may start the
        // next screen.
        return Robolectric.buildActivity(type, started.get()).setup();
    }

    /**
     * Builds the Intent PayProxyActivity reads: a PayInputEntity with order number and amount, the
     * payment type code and the recharge flag. It then starts the activity, whose following screen
     * next picks up.
     */
    static void pay(String orderNo, long realPay, int paymentType, boolean recharge) {
        PayInputEntity input = new PayInputEntity();
        input.orderNo = orderNo;
        input.realPayMoney = realPay;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayProxyActivity.class)
                .putExtra("pay_input_entity", input)
                .putExtra("payment_type", paymentType)
                .putExtra("pay_is_recharge", recharge);
        Robolectric.buildActivity(PayProxyActivity.class, intent).setup();
    }

    /** Saves an order the way the order screens do and returns its number. */
    static String saveOrder(OrderSaveEntity entity) throws Exception {
        AtomicReference<String> orderNo = new AtomicReference<>();
        // An error is stored as text starting with error, so the wait ends at once and the caller
        // receives that text in place of an order number.
        OrderApiHolder.getInstance().getOrderService().saveOrder(entity)
                .subscribe(result -> orderNo.set(result.orderNo), e -> orderNo.set("error " + e));
        waitFor("order saved", () -> orderNo.get() != null);
        return orderNo.get();
    }

    /**
     * Waits until the fragment in third_pay_content is of the given type and has created its view,
     * because callers read views from it right away.
     */
    static <T extends Fragment> T shownFragment(FragmentActivity screen, Class<T> type) throws Exception {
        AtomicReference<Fragment> shown = new AtomicReference<>();
        waitFor(type.getSimpleName(), () -> {
            shown.set(screen.getSupportFragmentManager().findFragmentById(R.id.third_pay_content));
            return type.isInstance(shown.get()) && shown.get().getView() != null;
        });
        return type.cast(shown.get());
    }

    private void assertReceiptPrinted(String orderNo) throws Exception {
        waitFor("receipt", () -> {
            try {
                // Polls until the file exists and contains the order number; a read error is
                // rethrown as an AssertionError, which ends the wait.
                return receipts.exists() && new String(Files.readAllBytes(receipts.toPath()),
                        StandardCharsets.UTF_8).contains(orderNo);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void orderWithNothingToPayIsSettledInCashAndItsReceiptPrinted() throws Exception {
        // The order a collection of 0 yuan creates (GatheringPresenter's order).
        String orderNo = saveOrder(new OrderSaveEntity(7, 0L, 0L));
        pay(orderNo, 0, 2, false);

        next(PaySuccessActivity.class);
        OrderService.Order order = backend.orders.order(orderNo);
        assertTrue(order.isPaid());
        assertEquals(201, order.payment.channelType);
        assertReceiptPrinted(orderNo);
    }

    @Test
    public void printButtonIsReadyAgainWhenTheCashierComesBackDuringTheCountdown() throws Exception {
        String orderNo = saveOrder(new OrderSaveEntity(7, 0L, 0L));
        pay(orderNo, 0, 2, false);
        ActivityController<PaySuccessActivity> screen = nextScreen(PaySuccessActivity.class);
        TextView print = screen.get().findViewById(R.id.print_shopping_receipt);
        // Right after the automatic print the button is disabled while a countdown runs.
        assertFalse("counting down after the automatic print", print.isEnabled());

        // Cycling the screen through pause, stop, restart, start and resume must bring the button
        // back enabled with its print label.
        screen.pause().stop().restart().start().resume();

        assertEquals(screen.get().getString(R.string.payment_success_btn_print), print.getText().toString());
        assertTrue("print button enabled", print.isEnabled());
    }

    @Test
    public void memberCardPaymentTakesTheMembersBalance() throws Exception {
        String orderNo = "E20261215000003";
        // Member 800001 is set as the order's buyer so the member payment screen has a member. The
        // balance afterwards must be 50000 minus 26800, that is 23200, and the channel 120.
        backend.orders.order(orderNo).buyer.addProperty("yzUid", 800001);
        pay(orderNo, 26800, 4, false);
        MemberPayActivity screen = next(MemberPayActivity.class);
        waitFor("order shown", () -> screen.findViewById(R.id.tv_member_name).isShown());

        screen.findViewById(R.id.btn_pay).performClick();

        next(PaySuccessActivity.class);
        assertEquals(50000 - 26800, backend.members.balance(800001));
        assertEquals(120, backend.orders.order(orderNo).payment.channelType);
    }

    @Test
    public void sellingACardBillsTheCardAndTakesItsPayment() throws Exception {
        // The bill BanKaMainActivity makes through its presenter for a card tapped for a matched
        // member.
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> bill = new AtomicReference<>();
        BankaPresenter presenter = new BankaPresenter();
        presenter.attach(new BankaPresenter.BankaView() {
            public void showMemberAssets(OrderAssetsInfo data) { }
            public void onBillCreated(String orderNo) { bill.set(orderNo); }
            public void setLoading(boolean loading) { }
            public Context getContext() { return shop; }
        });
        // createCardBill reports the new order number through onBillCreated; the other view
        // callbacks are left empty because the test reads nothing from them.
        presenter.createCardBill(new OrderSaveEntity(6, 1, "", "", new OrderBuyerEntity(800004, "刘洋", "13800130004"),
                null, Collections.singletonList(new OrderItemEntity(300, 2, 68800))));
        waitFor("bill", () -> bill.get() != null);

        pay(bill.get(), 68800, 4, false);
        next(MemberPayActivity.class).findViewById(R.id.btn_pay).performClick();

        next(PaySuccessActivity.class);
        OrderService.Order order = backend.orders.order(bill.get());
        assertEquals(1, order.type);
        assertTrue(order.isPaid());
        // Paying 68800 from 880000 leaves 811200, and the order must be of type 1.
        assertEquals(880000 - 68800, backend.members.balance(800004));
    }

    @Test
    public void refusedPaymentShowsTheReasonAndLeavesTheOrderUnpaid() throws Exception {
        String orderNo = "E20261215000003";
        // Member 800003 is set as buyer; its balance is checked to be 0 afterwards and the payment
        // must be refused.
        backend.orders.order(orderNo).buyer.addProperty("yzUid", 800003);
        pay(orderNo, 26800, 4, false);
        MemberPayActivity screen = next(MemberPayActivity.class);
        waitFor("order shown", () -> screen.findViewById(R.id.tv_member_name).isShown());

        screen.findViewById(R.id.btn_pay).performClick();

        // The loading dialog may still be the latest one for a while: wait for the failure dialog.
        waitFor("failure dialog saying 会员卡余额不足", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null
                    : (TextView) dialog.findViewById(android.R.id.message);
            return message != null && "会员卡余额不足".contentEquals(message.getText());
        });
        assertFalse(backend.orders.order(orderNo).isPaid());
        assertEquals(0, backend.members.balance(800003));
    }

    @Test
    public void qrCodeRechargeShowsACodeAndFinishesWhenTheCustomerPaid() throws Exception {
        String orderNo = saveOrder(new OrderSaveEntity(7, "", new OrderBuyerEntity(800002, "李娜", "13800130002"),
                Collections.singletonList(new OrderItemEntity(703, 50300))));
        pay(orderNo, 50300, 1, true);
        ThirdPayActivity screen = next(ThirdPayActivity.class);
        // The recharge screen shows the scan fragment first; btn_code switches it to the QR
        // fragment.
        shownFragment(screen, com.youzan.meiye.pay.ui.recharge.RechargeScanFragment.class);

        screen.findViewById(R.id.btn_code).performClick();
        RechargeQrFragment qr = shownFragment(screen, RechargeQrFragment.class);
        // Waits until the pay side holds a payment for the order and the QR image is drawn, then
        // has the customer pay. The balance then rises from 12000 by 50300 to 62300.
        waitFor("QR code", () -> backend.pay.payment(orderNo) != null
                && ((ImageView) qr.getView().findViewById(R.id.qr_code)).getDrawable() != null);
        backend.pay.customerPaysQr(orderNo);

        next(PaySuccessActivity.class);
        assertEquals(12000 + 50300, backend.members.balance(800002));
        assertTrue(backend.orders.order(orderNo).isPaid());
    }

    @Test
    public void scanningTheCustomersCodePays() throws Exception {
        String orderNo = "E20261215000005";
        pay(orderNo, 12800, 1, false);
        ThirdPayActivity screen = next(ThirdPayActivity.class);
        CheckoutScanFragment scan = shownFragment(screen, CheckoutScanFragment.class);

        // onResult is called directly with the customer's code. The wallet for that code loses
        // 12800, and the payment is recorded with channel 102.
        scan.onResult("134567890123456789");

        next(PaySuccessActivity.class);
        assertEquals(100000 - 12800, backend.pay.walletBalance("134567890123456789"));
        assertEquals(102, backend.orders.order(orderNo).payment.channelType);
    }

    @Test
    public void cardPaymentGoesThroughThePosCashier() throws Exception {
        PaymentHost host = PaymentHost.start();
        System.setProperty("cloudpos.card", "src/test/resources/cards/swipe.properties");
        try {
            String orderNo = "E20261215000008";
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            AtomicReference<Object> signedIn = new AtomicReference<>();
            // Sign-in emits true on success; errors are stored too, so the wait ends either way.
            TerminalManager.getCashier().resign(caller).subscribe(signedIn::set, signedIn::set);
            waitFor("sign-in", () -> signedIn.get() != null);
            assertEquals(true, signedIn.get());

            pay(orderNo, 38800, 3, false);
            // The swipe screen must open before the success screen; next builds it so that the
            // sale runs.
            next(SwipeActivity.class);

            next(PaySuccessActivity.class);
            // The last entry of the host's journal carries the sale amount 38800.
            assertEquals(38800, host.journal().get(host.journal().size() - 1).amount);
            OrderService.Order order = backend.orders.order(orderNo);
            assertTrue(order.isPaid());
            assertEquals(130, order.payment.channelType);
            assertNotNull(backend.pay.payment(orderNo).bankCardNo);
        } finally {
            host.close();
            System.clearProperty("cloudpos.card");
        }
    }

    @Test
    public void cardSaleWhoseReplyIsLostIsReversed() throws Exception {
        PaymentHost host = PaymentHost.start();
        System.setProperty("cloudpos.card", "src/test/resources/cards/swipe.properties");
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            AtomicReference<Object> signedIn = new AtomicReference<>();
            TerminalManager.getCashier().resign(caller).subscribe(signedIn::set, signedIn::set);
            waitFor("sign-in", () -> signedIn.get() != null);
            // loseNextReply is called just before the sale, so the reply to the sale is the one
            // lost.
            host.loseNextReply();

            pay("E20261215000008", 38800, 3, false);
            next(SwipeActivity.class);

            // Waits for a journal entry with mti 0400, then checks that an entry with mti 0200 is
            // marked reversed and that the order stayed unpaid.
            waitFor("reversal", () -> host.journal().stream().anyMatch(entry -> entry.mti.equals("0400")));
            assertTrue(host.journal().stream().anyMatch(entry -> entry.mti.equals("0200") && entry.reversed));
            assertFalse(backend.orders.order("E20261215000008").isPaid());
        } finally {
            host.close();
            System.clearProperty("cloudpos.card");
        }
    }
}
