/*
 * Prints through PrintHelper on the devices registered by CashierSupport, and builds
 * SwipeCardUtil's cashier setting from a PosSetting fetched through the router. The printing test
 * selects a platform and a printer output file through system properties, resets DeviceManager's
 * static instance so that init reads them, prints one section and reads the file back. An empty
 * section list must fail. The setting test registers this class's getPosSetting as the router call
 * and checks each mapped field and the serial-number check. tearDown clears the properties and
 * reinitialises RouterManager so later tests see neither.
 */
package com.youzan.meiye.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youzan.cashier.support.CashierSupport;
import com.youzan.cashier.support.DeviceManager;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintSection;
import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.meiye.payapi.model.PosSetting;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.TerminalManager;
import com.youzan.router.RouterManager;
import com.youzan.router.annotation.Call;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/** Printing through the device registry, and the card terminal's setting from the POS setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class PrintAndSwipeCardTest {
    /**
     * Each test gets a fresh folder for the paper file, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The POS setting the pay module's router would hand out. */
    static PosSetting posSetting;

    /**
     * Router call registered by class name in the second test; it emits whatever posSetting holds
     * when it is called.
     */
    @Call
    public static Observable<PosSetting> getPosSetting() {
        return Observable.just(posSetting);
    }

    @After
    public void tearDown() {
        System.clearProperty("kivvi.platform");
        System.clearProperty("printer.kivvi.file");
        RouterManager.init();
    }

    @Test
    public void printsOnEveryPrinterAndRefusesEmptyContent() throws Exception {
        File paper = tmp.newFile("paper");
        System.setProperty("kivvi.platform", "PAR6");
        System.setProperty("printer.kivvi.file", paper.getPath());
        // Nulling the static instance before init lets a new DeviceManager be built after the
        // properties above are set.
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        CashierSupport.init(RuntimeEnvironment.getApplication());

        PrintSection section = new PrintSection();
        section.items = Collections.singletonList(new PrintItem("合计 12.00", new PrintItem.PrintStyle()));
        List<?> codes = (List<?>) Await.first(PrintHelper.print(Collections.singletonList(section), false));
        // One code comes back per printer; with one printer configured the list is exactly [0].
        assertEquals(Collections.singletonList(0), codes);
        // The file is decoded as GB18030, the charset the printed text is expected in.
        String printed = new String(Files.readAllBytes(paper.toPath()), Charset.forName("GB18030"));
        assertTrue(printed, printed.contains("合计 12.00"));

        try {
            Await.first(PrintHelper.print(Collections.emptyList(), false));
            throw new AssertionError("printed nothing");
        } catch (RuntimeException e) {
            assertEquals("empty content", e.getMessage());
        }
    }

    @Test
    public void cashierSettingComesFromThePosSettingOfThisDevice() throws Exception {
        // The call has to be registered before getSetting runs, since the setting is fetched
        // through it.
        RouterManager.addCall("getPosSetting", PrintAndSwipeCardTest.class.getName());
        posSetting = new PosSetting();
        posSetting.sn = "SN0001";
        // Taking posType from TerminalManager makes the device type equal whatever this runtime
        // reports.
        posSetting.posType = TerminalManager.getDeviceType();
        posSetting.channelId = 2;
        // payParam maps shopNumber to merchantId, terminalNumber to terminalId, payResultServerUrl
        // to serverHost, and the portal string "9010" to the int serverPort 9010.
        posSetting.payParam = "{\"shopNumber\":\"898330170110001\",\"merchantName\":\"丽人美发\","
                + "\"terminalNumber\":\"10000001\",\"payResultServerUrl\":\"127.0.0.1\",\"payResultServerPortal\":\"9010\"}";

        // Lowercase "sn0001" is accepted for the saved "SN0001", so the serial comparison ignores
        // case; "SN0002" below is refused with the asserted message.
        CashierSetting setting = Await.first(SwipeCardUtil.CASHIER_SETTING_OBSERVABLE.getSetting("sn0001"));
        assertEquals("SN0001", setting.sn);
        assertEquals(2, setting.channelType);
        assertEquals(posSetting.posType, setting.deviceType);
        assertEquals("898330170110001", setting.merchantId);
        assertEquals("丽人美发", setting.merchantName);
        assertEquals("10000001", setting.terminalId);
        assertEquals("127.0.0.1", setting.serverHost);
        assertEquals(9010, setting.serverPort);

        try {
            Await.first(SwipeCardUtil.CASHIER_SETTING_OBSERVABLE.getSetting("SN0002"));
            throw new AssertionError("setting of another device accepted");
        } catch (Exception e) {
            assertEquals("刷卡设置与本机序列号不符", e.getMessage());
        }
    }
}
