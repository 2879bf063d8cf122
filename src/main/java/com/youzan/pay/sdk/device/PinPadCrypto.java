/*
 * Implements CryptoHandler on a PIN pad device: loading three work keys, encrypting data and
 * computing a MAC. Each method opens the device, makes its calls and closes it in finally, so a
 * throwing call never leaves the device open.
 */
package com.youzan.pay.sdk.device;

import com.unionpay.cloudpos.pinpad.KeyInfo;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.sdk.device2.CryptoHandler;

/**
 * pin pad 加解密
 */

public class PinPadCrypto extends CryptoHandler {
    private final PINPadDevice device;

    public PinPadCrypto(PINPadDevice device) {
        this.device = device;
    }

    /**
     * Swallows close failures so they cannot replace the operation's result or its exception.
     */
    private void closeDevice() {
        try {
            device.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void loadWorkKeys(byte[] authKey, byte[] encKey, byte[] macKey) throws Exception {
        try {
            device.open();
            // Keys are written with second argument 0, 1 and 2 in the order auth, mac, enc, which
            // differs from the parameter order.
            device.updateUserKey(22, 0, authKey);
            device.updateUserKey(22, 1, macKey);
            device.updateUserKey(22, 2, encKey);
        } finally {
            closeDevice();
        }
    }

    @Override
    public byte[] encrypt(byte[] data) throws Exception {
        try {
            device.open();
            KeyInfo keyInfo = new KeyInfo(1, 22, 24, 5);
            // Zero-pads to a multiple of 8 bytes, so 13 bytes become 16 with three trailing zeros.
            // 16 bytes or an empty array pass through unchanged.
            if (data.length % 8 != 0) {
                byte[] srcData = new byte[(data.length / 8 + 1) * 8];
                System.arraycopy(data, 0, srcData, 0, data.length);
                return device.encryptData(keyInfo, srcData);
            } else {
                return device.encryptData(keyInfo, data);
            }
        } finally {
            closeDevice();
        }
    }

    @Override
    public byte[] calculateMac(byte[] data) throws Exception {
        try {
            KeyInfo info = new KeyInfo(0, 22, 25, 2);
            device.open();
            return device.calculateMac(info, 101, data);
        } finally {
            closeDevice();
        }
    }

}
