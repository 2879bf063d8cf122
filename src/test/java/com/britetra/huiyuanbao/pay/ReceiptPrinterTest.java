/*
 * Prints a slip with ReceiptPrinter under Robolectric, with the printer's output sent to a
 * temporary file named by a system property. Each RetryState posted on the default EventBus is
 * recorded. One test checks the printed text and the copy number posted. The other sets the
 * printer state to out of paper and checks that nothing is written or posted and that a reprint
 * dialog appears.
 */
package com.britetra.huiyuanbao.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.britetra.huiyuanbao.pay.Bean.GetCardType;
import com.britetra.huiyuanbao.pay.Bean.PaymentInfo;
import com.britetra.huiyuanbao.pay.Bean.RetryState;
import com.britetra.huiyuanbao.pay.print.ReceiptPrinter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrinterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<RetryState> printed = new ArrayList<>();
    private File paper;

    /**
     * EventBus calls this for each RetryState while this test object is registered, which is from
     * setUp to tearDown.
     */
    @Subscribe
    public void onRetryState(RetryState state) {
        printed.add(state);
    }

    @Before
    public void setUp() throws Exception {
        // A fresh empty file for each test, so its length shows whether anything was printed.
        paper = folder.newFile("slip.txt");
        System.setProperty("printer.landi.file", paper.getPath());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered so this test instance gets no events after it ends.
        EventBus.getDefault().unregister(this);
        System.clearProperty("printer.landi.file");
        // Only the paper-out test sets the state property, but it is cleared after every test.
        System.clearProperty("printer.landi.state");
    }

    /**
     * Sample sale values; the card number, serial number and remark are searched for in the
     * printed text.
     */
    private static PaymentInfo slip() {
        PaymentInfo info = new PaymentInfo();
        info.setTxnType("SALE");
        info.setAmount("12.50");
        info.setCurrency("RMB");
        info.setCardNo("621234******0011");
        info.setCardType(GetCardType.contactIC);
        info.setSerialNo("000123456789");
        info.setPin("消费(SALE)");
        info.setRemark("1A2B3C4D5E6F7081");
        info.setSign("A000000333010101");
        return info;
    }

    /** Merchant copy: the slip reaches the printer and RetryState(copy 1) is posted. */
    @Test
    public void printedSlipPostsItsCopyNumber() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ReceiptPrinter().printReceipt(slip(), activity, 1);
        // Runs what was posted to the main looper before the file and events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        String text = new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("商户存根"));
        // The contact IC card type shows as "/I" after the card number, and the remark is printed
        // on the ARQC line.
        assertTrue(text.contains("621234******0011  /I"));
        assertTrue(text.contains("000123456789"));
        assertTrue(text.contains("ARQC:1A2B3C4D5E6F7081"));
        assertEquals(1, printed.size());
        // The copy argument 1 comes back as the RetryState count.
        assertEquals(1, printed.get(0).getCount());
    }

    /** Out of paper: nothing is printed, no RetryState, and the reprint dialog shows. */
    @Test
    public void paperOutAsksToReprint() throws Exception {
        System.setProperty("printer.landi.state", "paper");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ReceiptPrinter().printReceipt(slip(), activity, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Copy 2 under the paper state leaves the file empty.
        assertEquals(0, paper.length());
        assertTrue(printed.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("打印缺纸，请换纸重打印", shadowOf(dialog).getMessage().toString());
        // The dialog must not be cancellable, so it cannot be dismissed without an answer.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
