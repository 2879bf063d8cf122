/*
 * Detects which kind of point-of-sale hardware the app runs on and builds the matching printer or
 * cashier implementation. It draws on three kinds of evidence: Build.BRAND, Build.MODEL and
 * Build.SERIAL prefixes; a query through the vendor SDK client, which counts only when it returns
 * 0 without throwing; and the presence of a marker file on external storage. createPrinter and
 * createCashier test these predicates in a fixed order and return the first match, or null when
 * nothing matches. No result is cached, so every call repeats the checks, and the brand and model
 * checks log each value they read.
 */
package com.youzan.cashier.support.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talrivio.kivvidevicessdk.KvException;
import com.youzan.cashier.support.core.BoundServiceConnection;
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

import java.io.File;

/**
 * 设备帮助类
 */
public class DeviceHelper {

    /**
     * Tests run top to bottom and the first match wins, so the order sets priority:
     * brand-and-model checks come first, then serial-prefix checks, then the SDK, model-name and
     * marker-file checks. The four serial and brand branches build the same bound-service printer
     * and differ only in paper width: T models and T serial prefixes get PAGER_WIDTH_80, while V
     * or P models and the other listed prefixes get PAGER_WIDTH_58. Returns null when no predicate
     * matches, so callers must check for null before printing.
     */
    public static IPrinter createPrinter(Context context) {
        if (isSunmiTDevice()) {
            Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService");
            intent.setPackage("woyou.aidlservice.jiuiv5");
            return new SunMiAidlPrinter(new BoundServiceConnection(context, intent), IPrinter.PagerType.PAGER_WIDTH_80);
        } else if (isSunmiVOrPDevice()) {
            Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService");
            intent.setPackage("woyou.aidlservice.jiuiv5");
            return new SunMiAidlPrinter(new BoundServiceConnection(context, intent), IPrinter.PagerType.PAGER_WIDTH_58);
        } else if (isSunmiTSerial()) {
            Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService");
            intent.setPackage("woyou.aidlservice.jiuiv5");
            return new SunMiAidlPrinter(new BoundServiceConnection(context, intent), IPrinter.PagerType.PAGER_WIDTH_80);
        } else if (isSunmiDeviceBySerial()) {
            Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService");
            intent.setPackage("woyou.aidlservice.jiuiv5");
            return new SunMiAidlPrinter(new BoundServiceConnection(context, intent), IPrinter.PagerType.PAGER_WIDTH_58);
        } else if (isKivviDevice()) {
            return new KivviPrinter();
        } else if (isWposPrinterDevice()) {
            return new WangPosPrinter(context);
        } else if (isOneCommDevice()) {
            return new OneCommPrinter(context);
        }
        return null;
    }

    /**
     * Tests the same four predicates as createCashier, so it is true exactly when createCashier
     * would return non-null, provided the device answers the same way both times.
     */
    public static boolean isCashierSupported() {
        return isKivviPlatform() || isWposDevice() || isOneCommDevice() || isSunmiVOrPDevice();
    }

    /**
     * First match wins. Returns null when none of the four predicates holds, which
     * isCashierSupported can report in advance.
     */
    public static ICashier createCashier(Context context) {
        if (isKivviPlatform()) {
            return new KivviCashier(context);
        } else if (isWposDevice()) {
            return new WangPosCashier(context);
        } else if (isOneCommDevice()) {
            return new OneCommCashier(context);
        } else if (isSunmiVOrPDevice()) {
            return new SunMiCashier(context);
        }
        return null;
    }

    /**
     * 是否kivvi平台设备
     */
    public static boolean isKivviDevice() {
        try {
            com.talrivio.kivvidevicessdk.a_2 kvClient = new com.talrivio.kivvidevicessdk.a_2();
            // Only a return of 0 without a KvException counts as detection; any other code or a
            // thrown KvException yields false.
            int code = kvClient.c("basic.cmd.version");
            if (code == 0) {
                return true;
            }
        } catch (KvException e) {
        }
        return false;
    }

    /**
     * 是否kivvi平台PAR6设备
     */
    public static boolean isKivviPlatform() {
        try {
            com.talrivio.kivvidevicessdk.a_2 kvClient = new com.talrivio.kivvidevicessdk.a_2();
            int code = kvClient.c("basic.cmd.version");
            if (code == 0) {
                // The platform string is read only after the same query succeeded, and it must
                // equal "PAR6" exactly; a null value simply fails equals without throwing.
                String platform = kvClient.a("KivviDevicePlatform");
                if ("PAR6".equals(platform)) {
                    return true;
                }
            }
        } catch (KvException e) {
        }
        return false;
    }

    /**
     * 是否wpos设备
     */
    public static boolean isWposDevice() {
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model) && model.startsWith("WPOS")) {
            return true;
        }
        return false;
    }

    /**
     * 是否有wpos打印机
     */
    public static boolean isWposPrinterDevice() {
        String model = Build.MODEL;
        // Uses the same WPOS prefix test as isWposDevice but excludes models whose trimmed name
        // ends in TAB: "WPOS-3" passes, and "WPOS-3 TAB " fails because trim removes the trailing
        // space first.
        if (!TextUtils.isEmpty(model) && model.startsWith("WPOS") && !model.trim().endsWith("TAB")) {
            return true;
        }
        return false;
    }

    public static boolean isOneCommDevice() {
        // Detection rests only on whether this file exists under external storage; its contents
        // are never read.
        String infoDir = Environment.getExternalStorageDirectory() + "/onecomm/A8POS";
        File infoFile = new File(infoDir, "A8POS_info.text");
        return infoFile.exists();
    }

    public static boolean isSunmiBrand() {
        String branch = Build.BRAND;
        Log.i("DeviceUtil", "branch is " + branch);
        // toUpperCase makes the prefix match case-insensitive, so a brand of "sunmi" or "Sunmi"
        // also matches.
        if (!TextUtils.isEmpty(branch) && branch.toUpperCase().startsWith("SUNMI")) {
            return true;
        }
        return false;
    }

    public static boolean isModelT() {
        String model = Build.MODEL;
        Log.i("DeviceUtil", "model is " + model);
        // Matches any model starting with T or t, which is broad on its own; callers combine it
        // with isSunmiBrand. isModelV and isModelP follow the same rule with their letters.
        if (!TextUtils.isEmpty(model) && model.toUpperCase().startsWith("T")) {
            return true;
        }
        return false;
    }

    public static boolean isModelV() {
        String model = Build.MODEL;
        Log.i("DeviceUtil", "model is " + model);
        if (!TextUtils.isEmpty(model) && model.toUpperCase().startsWith("V")) {
            return true;
        }
        return false;
    }

    public static boolean isModelP() {
        String model = Build.MODEL;
        Log.i("DeviceUtil", "model is " + model);
        if (!TextUtils.isEmpty(model) && model.toUpperCase().startsWith("P")) {
            return true;
        }
        return false;
    }

    public static boolean isSunmiTDevice() {
        return isSunmiBrand() && isModelT();
    }

    public static boolean isSunmiVOrPDevice() {
        // True when the brand matches and the model starts with P or V in either case;
        // createPrinter maps this to 58-width paper and createCashier to SunMiCashier.
        return isSunmiBrand() && (isModelP() || isModelV());
    }

    /**
     * 该方式默认认为忽略掉的都是非商米T1设备
     *
     * @see #isSunmiDeviceBySerial()
     */
    @Deprecated
    public static boolean isSunmiTSerial() {
        boolean result = false;
        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial)) {
            // Takes the first four characters, or the whole serial when it is shorter; a serial of
            // fewer than four characters can never equal a listed case, so it yields false.
            String prefix = serial.substring(0, serial.length() > 4 ? 4 : serial.length());
            switch (prefix) {
                case "T101":
                case "T103":
                case "T104":
                case "T105":
                case "T107":
                case "T108":
                case "T110":
                case "T111":
                    result = true;
            }
        }
        return result;
    }

    /**
     * @see #isSunmiTSerial()
     */
    @Deprecated
    public static boolean isSunmiDeviceBySerial() {
        boolean result = false;
        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial)) {
            String prefix = serial.substring(0, serial.length() > 4 ? 4 : serial.length());
            switch (prefix) {
                case "P101":
                case "V101":
                case "V102":
                case "V103":
                case "V105":
                case "M101":
                case "M102":
                    result = true;
                    break;
                default:
                    // Any prefix not listed here falls back to the T-serial table, so this method
                    // is true for the prefixes of both tables.
                    result = isSunmiTSerial();
                    break;
            }
        }
        return result;
    }

}
