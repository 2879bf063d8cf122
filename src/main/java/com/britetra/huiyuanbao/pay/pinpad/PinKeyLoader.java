/*
 * Static helpers that load keys into a Pinpad and log the outcome. Each loader checks pinpad.b(),
 * then calls a(0, x, y, keyData), then a(index). On the first failure it logs the Pinpad.d text
 * and returns false. The loaders differ only in their numbers: 2, 1 then 1 for PIN; 1, 2 then 2
 * for MAC; 3, 3 then 3 for TD. switchWorkMode repeats the pinpad sequence of CardReader's
 * constructor.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.landicorp.android.eptapi.pinpad.Pinpad;
import com.landicorp.pinpad.f;

public class PinKeyLoader {

    private static String describeError(int code) {
        return Pinpad.d(code);
    }

    /**
     * Returns with no result in every case; an open failure shows a toast, and a failure of
     * pinpad.e() is only logged.
     */
    public static void switchWorkMode(Pinpad pinpad, Context context) {
        if (!pinpad.b()) {
            showToast(describeError(pinpad.f()), context);
            return;
        }
        if (pinpad.a(new f())) {
            return;
        }
        if (!pinpad.e()) {
            Log.e("test-切换工作模式失败", "---");
            return;
        }
    }

    public static void logMessage(String msg) {
        Log.e("test-downloadKey", msg);
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean loadPinKey(byte[] keyData, Pinpad pinpad) {
        logMessage("---- load PIN key ----");
        if (!pinpad.b()) {
            logMessage(describeError(pinpad.f()));
            return false;
        }
        if (!pinpad.a(0, 2, 1, keyData)) {
            // load PINKey failed
            logMessage(describeError(pinpad.f()));
            return false;
        }
        // The return of pinpad.a(1) is not checked; true follows once the load call has succeeded.
        pinpad.a(1);
        logMessage("download the PINKey successful");
        return true;
    }

    public static boolean loadMacKey(byte[] keyData, Pinpad pinpad) {
        logMessage("---- load MAC key ----");
        if (!pinpad.b()) {
            logMessage(describeError(pinpad.f()));
            return false;
        }
        if (!pinpad.a(0, 1, 2, keyData)) {
            // load MACKey failed
            logMessage(describeError(pinpad.f()));
            return false;
        }
        pinpad.a(2);
        logMessage("download the MACKey successful");
        return true;
    }

    public static boolean loadTdKey(byte[] keyData, Pinpad pinpad) {
        logMessage("---- load TD key ----");
        if (!pinpad.b()) {
            logMessage(describeError(pinpad.f()));
            return false;
        }
        if (!pinpad.a(0, 3, 3, keyData)) {
            // load TDKey failed
            logMessage(describeError(pinpad.f()));
            return false;
        }
        pinpad.a(3);
        logMessage("download the TDKey successful");
        return true;
    }
}
