/*
 * Prints one small receipt through DeviceManager on each kind of detected printer, and checks both
 * the bytes that reach the paper file and the status code returned for each device. Each test
 * picks the device by Build fields, a system property or a marker file. start() then points
 * printer.<name>.file at a fresh temporary file, initialises CashierSupport and takes the single
 * printer from the registry. Print jobs and reconnections run asynchronously, so await and
 * awaitReconnect drive Robolectric's main looper until they finish or 30 seconds pass. The
 * DeviceManager singleton is torn down by reflection before and after each test, so no registry or
 * status subscription carries over.
 */
package com.youzan.cashier.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.youzan.cashier.support.core.BluetoothPrinter;
import com.youzan.cashier.support.core.Connection2;
import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.core.PrintStyle;
import com.youzan.cashier.support.oem.kivvi.KivviCashier;
import com.youzan.cashier.support.model.NoFeedItem;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintLine;
import com.youzan.cashier.support.model.PrintSection;
import com.youzan.cashier.support.utils.EscPosCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import standin.devices.BluetoothPrinterFarEnd;
import woyou.aidlservice.jiuiv5.WoyouPrinterService;

/**
 * A receipt section printed through DeviceManager on each kind of printer that the device is
 * detected to have; the bytes land in the stand-in printer's file.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePrintTest {

    /** "合计" left in a third of the 58 mm line, "12.00" right in the rest. */
    private static final String TOTAL_LINE = "合计" + spaces(7) + spaces(16) + "12.00\n";

    /**
     * A fresh folder per test, so each test's paper file starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    private File paper;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        paper = tmp.newFile("paper");
        // Also cleared before the test, in case an earlier test class left a DeviceManager
        // instance behind.
        resetDeviceManager();
    }

    @After
    public void tearDown() throws Exception {
        resetDeviceManager();
        // Every printer name that start() can use is cleared, whichever one this test set.
        for (String name : new String[]{"sunmi", "kivvi", "wangpos", "onecomm", "bt"}) {
            System.clearProperty("printer." + name + ".file");
            System.clearProperty("printer." + name + ".state");
        }
        System.clearProperty("kivvi.platform");
    }

    @Test
    public void sunmiPrintsThroughTheBoundServiceAndReportsNotConnectedAndPaperOut() throws Exception {
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("V2");
        DeviceInfo printer = start("sunmi");
        // No Woyou service is bound yet, and the job yields 1.
        assertEquals(Collections.singletonList(1), print(printer));

        // Registers the service that Robolectric returns when this intent is bound; the registry's
        // polling can then connect on a later attempt.
        Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService"),
                new WoyouPrinterService());
        awaitReconnect(printer);
        assertEquals(Collections.singletonList(0), print(printer));
        assertPrinted();

        System.setProperty("printer.sunmi.state", "paper");
        // The state property makes the printer report paper out, which comes back as 2.
        assertEquals(Collections.singletonList(2), print(printer));
    }

    @Test
    public void kivviPrintsThroughItsSdkAndReportsBusy() throws Exception {
        System.setProperty("kivvi.platform", "PAR6");
        DeviceInfo printer = start("kivvi");
        assertEquals(Collections.singletonList(0), print(printer));
        assertPrinted();

        System.setProperty("printer.kivvi.state", "busy");
        assertEquals(Collections.singletonList(4), print(printer));
        // a device that is no printer answers "not supported"
        System.clearProperty("printer.kivvi.state");
        // The result list follows the device list's order: the printer prints (0), and the Kivvi
        // cashier yields 3.
        assertEquals(Arrays.asList(0, 3), await(DeviceManager.getInstance().print(
                Arrays.asList(printer, new DeviceInfo(new KivviCashier(app))), receipt(), false)));
    }

    @Test
    public void wangPosPrintsThroughItsSdkAndReportsNotConnected() throws Exception {
        ShadowBuild.setModel("WPOS-3");
        DeviceInfo printer = start("wangpos");
        assertEquals(Collections.singletonList(0), print(printer));
        assertPrinted();

        // a job of one NoFeedItem only beeps: no cut
        PrintSection beep = new PrintSection();
        beep.items = Collections.<PrintItem>singletonList(new NoFeedItem());
        assertEquals(Collections.singletonList(0), await(DeviceManager.getInstance().print(
                Collections.singletonList(printer), Collections.singletonList(beep), false)));
        // Only the last four bytes are compared, because the file also holds the earlier receipt's
        // bytes.
        byte[] printed = Files.readAllBytes(paper.toPath());
        assertArrayEquals(new byte[]{0x1B, 0x42, 0x03, 0x02}, Arrays.copyOfRange(printed, printed.length - 4, printed.length));

        System.setProperty("printer.wangpos.state", "off");
        // With the state property set to off, the job yields 1.
        assertEquals(Collections.singletonList(1), print(printer));
    }

    @Test
    public void oneCommPrintsThroughItsSdkAndReportsPaperOut() throws Exception {
        File marker = new File(Environment.getExternalStorageDirectory(), "onecomm/A8POS/A8POS_info.text");
        // mkdirs returns false when the directory already exists, so isDirectory keeps the
        // assertion passing if it is already there.
        assertTrue(marker.getParentFile().mkdirs() || marker.getParentFile().isDirectory());
        assertTrue(marker.createNewFile());
        try {
            DeviceInfo printer = start("onecomm");
            assertEquals(Collections.singletonList(0), print(printer));
            assertPrinted();

            System.setProperty("printer.onecomm.state", "paper");
            assertEquals(Collections.singletonList(2), print(printer));
        } finally {
            marker.delete();
        }
    }

    @Test
    public void pairedBluetoothPrinterFromTheDeviceCacheConnectsAndPrints() throws Exception {
        String address = "00:11:22:33:44:55";
        // Granted before start(), so the registry's Bluetooth connection runs with the permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothPrinterFarEnd.pair(address);
        // The serialized DeviceInfo written to devices_cache in the external cache directory is
        // how the paired printer becomes the one start() finds.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(app.getExternalCacheDir(), "devices_cache")))) {
            out.writeObject(new DeviceInfo(new BluetoothPrinter(address, IPrinter.PagerType.PAGER_WIDTH_58,
                    IPrinter.Protocol.ESC)));
        }
        DeviceInfo printer = start("bt");
        // The address shows that the device came from the cache file.
        assertEquals(address, printer.getDevice().getAddress());

        awaitReconnect(printer);
        assertEquals(Collections.singletonList(0), print(printer));
        // Polling stops as soon as the file's tail matches; if 30 seconds pass first,
        // assertPrinted reports the mismatch.
        long deadline = System.currentTimeMillis() + 30000;
        // The far end copies the socket's bytes as they come: wait for the whole job.
        while (!printedInFull() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertPrinted();
    }

    /** Points the named stand-in printer at the paper file and starts the registry. */
    private DeviceInfo start(String printerName) {
        // Set before CashierSupport.init, which creates the registry whose printer writes to this
        // path.
        System.setProperty("printer." + printerName + ".file", paper.getPath());
        CashierSupport.init(app);
        // Exactly one printer must be detected for the chosen device.
        List<DeviceInfo> printers = DeviceManager.getInstance().getPrinters(8);
        assertEquals(1, printers.size());
        return printers.get(0);
    }

    private List<Integer> print(DeviceInfo printer) throws Exception {
        // Prints receipt() on this single printer and returns the list of status codes, here of
        // length one.
        return await(DeviceManager.getInstance().print(Collections.singletonList(printer), receipt(), false));
    }

    private static List<PrintSection> receipt() {
        // TOTAL_LINE is the 58 mm layout of this line: an 11-column label (4 for the text plus 7
        // spaces) and a 21-column right-aligned value (16 spaces plus 5), 32 columns in all.
        PrintSection section = new PrintSection();
        section.style = new PrintStyle().setAlign(1);
        section.items = new ArrayList<>();
        section.items.add(new PrintLine()
                .append(new PrintItem("合计", new PrintItem.PrintStyle().font(0).size(3).align(1)))
                .append(new PrintItem("12.00", new PrintItem.PrintStyle().font(2).size(0).align(3))));
        return Collections.singletonList(section);
    }

    private byte[] expectedEnd() {
        // The expected text is encoded as GB18030, and the cut command follows the line directly.
        byte[] line = TOTAL_LINE.getBytes(Charset.forName("GB18030"));
        byte[] cut = EscPosCommands.cutPaper();
        byte[] expectedEnd = new byte[line.length + cut.length];
        System.arraycopy(line, 0, expectedEnd, 0, line.length);
        System.arraycopy(cut, 0, expectedEnd, line.length, cut.length);
        return expectedEnd;
    }

    private byte[] printedEnd() throws Exception {
        // A missing file counts as empty, so polling before the first byte arrives returns false
        // instead of throwing.
        byte[] printed = paper.exists() ? Files.readAllBytes(paper.toPath()) : new byte[0];
        // Takes at most the expected length from the file's end; for example, a 10-byte file
        // checked against a 40-byte expectation yields all 10 bytes, which cannot match.
        int length = Math.min(printed.length, expectedEnd().length);
        byte[] end = new byte[length];
        System.arraycopy(printed, printed.length - length, end, 0, length);
        return end;
    }

    private boolean printedInFull() throws Exception {
        return java.util.Arrays.equals(expectedEnd(), printedEnd());
    }

    private void assertPrinted() throws Exception {
        assertArrayEquals(expectedEnd(), printedEnd());
    }

    /** Runs the main looper until the registry's status polling has connected the printer. */
    private static void awaitReconnect(DeviceInfo printer) throws Exception {
        // The cast requires the printer device to implement Connection2.
        Connection2 connection = (Connection2) printer.getDevice();
        long deadline = System.currentTimeMillis() + 30000;
        while (!connection.isConnected() && System.currentTimeMillis() < deadline) {
            // Idling the main looper runs the registry's posted polling work; the sleep lets
            // background threads progress between runs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not connected", connection.isConnected());
    }

    /** Runs the main looper until the observable ends; returns its last value. */
    static <T> T await(Observable<T> observable) throws Exception {
        // Atomic holders and a one-element array let the lambdas record what the subscription
        // callbacks deliver.
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final boolean[] done = {false};
        // Only the last onNext value is kept, so an observable that completes without emitting
        // makes await return null.
        observable.subscribe(value::set, e -> {
            error.set(e);
            done[0] = true;
        }, () -> done[0] = true);
        long deadline = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done[0]);
        // An error from the observable is rethrown as an AssertionError, so the test fails with
        // that cause.
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }

    @SuppressWarnings("unchecked")
    static void resetDeviceManager() throws Exception {
        // instance and subscriptions are private fields of DeviceManager, reached by reflection.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DeviceManager old = (DeviceManager) instance.get(null);
        if (old != null) {
            Field subscriptions = DeviceManager.class.getDeclaredField("subscriptions");
            subscriptions.setAccessible(true);
            // Unsubscribes every held subscription, so nothing from the old registry keeps running
            // once the instance field is nulled.
            for (Subscription s : ((Map<String, Subscription>) subscriptions.get(old)).values()) {
                s.unsubscribe();
            }
        }
        instance.set(null, null);
    }

    private static String spaces(int n) {
        // A new char array holds n '\0' characters, and each one is replaced by a space.
        return new String(new char[n]).replace('\0', ' ');
    }
}
