/*
 * PaymentDevice for the cloudpos terminal. Card reading is delegated to a CardReader, crypto is
 * built on the PIN pad device, and EMV setup writes the terminal id, merchant id and merchant name
 * from settings into the terminal's EMV data.
 */
package com.youzan.pay.sdk.device;

import android.content.Context;
import android.os.Handler;

import com.unionpay.cloudpos.Device;
import com.unionpay.cloudpos.POSTerminal;
import com.unionpay.cloudpos.emv.EMVDevice;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.PosLog;
import com.youzan.pay.sdk.device2.CryptoHandler;
import com.youzan.pay.sdk.device2.PaymentDevice;

import java.util.HashMap;

public class CloudposPaymentDevice extends PaymentDevice {
    private CardReader cardReader;
    private final CashierSetting settings;

    public CloudposPaymentDevice(CashierSetting settings) {
        this.settings = settings;
    }

    /**
     * Close failures are logged and swallowed, so the finally block in configureEmv never throws
     * from here.
     */
    private void closeDevice(Device device) {
        if (device != null) {
            try {
                device.close();
            } catch (Exception e) {
                PosLog.error("WangDevice", device.getClass() + "设备未正常关闭", e);
            }
        }
    }

    @Override
    public CryptoHandler createCryptoHandler(Context context) {
        // Wraps the terminal's PIN pad device in a PinPadCrypto.
        PINPadDevice pinpad = (PINPadDevice) POSTerminal.getInstance(context).getDevice("cloudpos.device.pinpad");
        return new PinPadCrypto(pinpad);
    }

    @Override
    public boolean startCardReading(Context context, HashMap<String, String> map, Handler handler) {
        // An existing reader is released first, which closes its devices and silences its reports,
        // before a new one takes the map and handler.
        if (cardReader != null) {
            cardReader.release();
        }
        cardReader = new CardReader(context, map, handler);
        return cardReader.startListening();
    }

    @Override
    public boolean cancelReading(Context context) {
        if (cardReader != null) {
            cardReader.release();
        }
        // Always returns true, even when no reader exists.
        return true;
    }

    @Override
    public boolean configureEmv(Context context) {
        EMVDevice emvDevice = (EMVDevice) POSTerminal.getInstance(context).getDevice("cloudpos.device.emv");
        try {
            emvDevice.open();
            // Reads the data set for id 22, overwrites three entries from settings and writes the
            // set back, keeping the rest. Any failure returns false, and the device is closed in
            // finally either way.
            HashMap<String, String> hashMap = emvDevice.getEMVData(22);
            hashMap.put("terminalno", settings.terminalId);
            hashMap.put("merchantno", settings.merchantId);
            hashMap.put("merchantname", settings.merchantName);
            emvDevice.setEMVData(22, hashMap);
        } catch (Exception e) {
            PosLog.error("WangDevice", "无法打开EMVDevice设备", e);
            return false;
        } finally {
            closeDevice(emvDevice);
        }
        return true;
    }
}
