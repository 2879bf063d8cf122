/*
 * Checks which built-in printer and cashier DeviceHelper returns for a given device identity. Each
 * test sets the Build brand, model or serial through Robolectric, the kivvi.platform system
 * property, or a marker file in external storage, and then asks createPrinter and createCashier
 * again. The two assert helpers compare the exact class returned and, for printers, the paper
 * width. The inputs are global (Build statics, system properties, a file), so each change is
 * undone in a finally block or in tearDown.
 */
package com.youzan.cashier.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.youzan.cashier.support.core.AbsPrinter;
import com.youzan.cashier.support.core.ICashier;
import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.oem.kivvi.KivviCashier;
import com.youzan.cashier.support.oem.kivvi.KivviPrinter;
import com.youzan.cashier.support.oem.onecomm.OneCommCashier;
import com.youzan.cashier.support.oem.onecomm.OneCommPrinter;
import com.youzan.cashier.support.oem.sunmi.SunMiAidlPrinter;
import com.youzan.cashier.support.oem.sunmi.SunMiCashier;
import com.youzan.cashier.support.oem.wangpos.WangPosCashier;
import com.youzan.cashier.support.oem.wangpos.WangPosPrinter;
import com.youzan.cashier.support.utils.DeviceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * DeviceHelper picks the built-in printer and cashier from the Build fields, the Kivvi SDK and the
 * OneComm marker file.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Cleared here as well as inline, because an assertion that fails between setProperty and
        // clearProperty would otherwise leave the Kivvi platform set for later tests.
        System.clearProperty("kivvi.platform");
    }

    @Test
    public void sunmiModelsAndSerialsGetTheServicePrinterOfTheirPaperWidth() {
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("T2");
        assertPrinter(SunMiAidlPrinter.class, IPrinter.PagerType.PAGER_WIDTH_80);
        // A T2 gets a printer but no cashier, and isCashierSupported agrees with createCashier
        // returning null.
        assertNull(DeviceHelper.createCashier(context));
        assertFalse(DeviceHelper.isCashierSupported());

        ShadowBuild.setModel("V2");
        assertPrinter(SunMiAidlPrinter.class, IPrinter.PagerType.PAGER_WIDTH_58);
        assertCashier(SunMiCashier.class);

        // With a brand other than SUNMI, the serial's prefix decides: T1 gives 80 mm, V1 gives 58
        // mm, and X1 gives neither device.
        ShadowBuild.setBrand("alps");
        // Build.SERIAL is a static final field, so it is set by reflection and its first value is
        // restored in finally for the rest of the suite.
        String serial = Build.SERIAL;
        try {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "T1030001");
            assertPrinter(SunMiAidlPrinter.class, IPrinter.PagerType.PAGER_WIDTH_80);
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "V1020001");
            assertPrinter(SunMiAidlPrinter.class, IPrinter.PagerType.PAGER_WIDTH_58);
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "X1020001");
            assertNull(DeviceHelper.createPrinter(context));
            assertNull(DeviceHelper.createCashier(context));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        }
    }

    @Test
    public void wangPosKivviAndOneCommAreFoundByModelSdkAndMarkerFile() throws Exception {
        ShadowBuild.setModel("WPOS-3");
        assertPrinter(WangPosPrinter.class, IPrinter.PagerType.PAGER_WIDTH_58);
        assertCashier(WangPosCashier.class);
        ShadowBuild.setModel("WPOS-TAB");
        assertNull(DeviceHelper.createPrinter(context));
        assertCashier(WangPosCashier.class);

        ShadowBuild.setModel("K1");
        // With model K1, the kivvi.platform property decides: PAR5 yields a 58 mm printer and no
        // cashier, and PAR6 yields the cashier.
        System.setProperty("kivvi.platform", "PAR5");
        assertPrinter(KivviPrinter.class, IPrinter.PagerType.PAGER_WIDTH_58);
        assertNull(DeviceHelper.createCashier(context));
        System.setProperty("kivvi.platform", "PAR6");
        assertCashier(KivviCashier.class);
        System.clearProperty("kivvi.platform");

        // With the Kivvi property cleared and the model still K1, this file under external storage
        // then yields the OneComm devices; finally deletes it.
        File marker = new File(Environment.getExternalStorageDirectory(), "onecomm/A8POS/A8POS_info.text");
        marker.getParentFile().mkdirs();
        assertTrue(marker.createNewFile());
        try {
            assertPrinter(OneCommPrinter.class, IPrinter.PagerType.PAGER_WIDTH_58);
            assertCashier(OneCommCashier.class);
        } finally {
            marker.delete();
        }
    }

    private void assertPrinter(Class<?> type, IPrinter.PagerType paper) {
        IPrinter printer = DeviceHelper.createPrinter(context);
        // If no printer is detected, this fails with a NullPointerException rather than an
        // assertion, and the cast requires the printer class to extend AbsPrinter.
        assertEquals(type, printer.getClass());
        assertEquals(paper, ((AbsPrinter) printer).getPagerType());
    }

    private void assertCashier(Class<?> type) {
        ICashier cashier = DeviceHelper.createCashier(context);
        assertEquals(type, cashier.getClass());
        assertTrue(DeviceHelper.isCashierSupported());
    }
}
