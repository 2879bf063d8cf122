/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the PIN pad. It holds master key
 * 22 (setting cloudpos.masterKey, hex, by default DesUtil.TEST_MASTER_KEY) and the user keys
 * loaded under it, decrypting each with the master key as it loads. A KeyInfo names user key
 * slot s of master key m as key ID m + 1 + s (the SDK loads slots 0 to 2 of master key 22 and uses
 * keys 23 to 25). The PIN typed is the test card's (TestCard.typedPin); none typed means the
 * listen times out, an empty one is a bypass (a zero block).
 */
package com.unionpay.cloudpos.impl;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.pinpad.KeyInfo;
import com.unionpay.cloudpos.pinpad.PINPadDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class PinPadStandIn extends StandInDevice implements PINPadDevice {
    private static final int MASTER_KEY_ID = 22;

    private final Map<Integer, byte[]> userKeys = new HashMap<>();
    private int minLength = 4;
    private int maxLength = 12;

    private byte[] masterKey(int masterKeyID) throws DeviceException {
        if (masterKeyID != MASTER_KEY_ID) {
            throw new DeviceException(-1, "no master key " + masterKeyID);
        }
        return DesUtil.hex(System.getProperty("cloudpos.masterKey", DesUtil.TEST_MASTER_KEY));
    }

    private synchronized byte[] userKey(KeyInfo keyInfo) throws DeviceException {
        byte[] key = userKeys.get(keyInfo.getKeyID());
        if (key == null || keyInfo.getMasterKeyID() != MASTER_KEY_ID) {
            throw new DeviceException(-1, "key " + keyInfo.getKeyID() + " not loaded");
        }
        return key;
    }

    @Override
    public void setPINLength(int min, int max) {
        minLength = min;
        maxLength = max;
    }

    @Override
    public void showText(int line, String text) {
    }

    @Override
    public void listenForPinBlock(KeyInfo keyInfo, final String pan, boolean bypass, OperationListener listener, int timeout) throws DeviceException {
        final byte[] key = userKey(keyInfo);
        listen(listener, timeout, new Callable<OperationResult>() {
            @Override
            public OperationResult call() {
                TestCard card = TestCard.present();
                String pin = card == null ? null : card.typedPin();
                if (pin == null || pin.length() > maxLength || (pin.length() < minLength && !pin.isEmpty())) {
                    return null;
                }
                StandInResult result = new StandInResult(OperationResult.SUCCESS);
                result.pinBlock = pin.isEmpty() ? new byte[8] : DesUtil.ecb(key, DesUtil.pinBlock(pin, pan), true);
                return result;
            }
        });
    }

    @Override
    public synchronized void updateUserKey(int masterKeyID, int userKeyID, byte[] cipherNewUserKey) throws DeviceException {
        userKeys.put(masterKeyID + 1 + userKeyID, DesUtil.ecb(masterKey(masterKeyID), cipherNewUserKey, false));
    }

    @Override
    public byte[] encryptData(KeyInfo keyInfo, byte[] plain) throws DeviceException {
        return DesUtil.ecb(userKey(keyInfo), plain, true);
    }

    @Override
    public byte[] calculateMac(KeyInfo keyInfo, int macFlag, byte[] data) throws DeviceException {
        return DesUtil.mac(userKey(keyInfo), data);
    }
}
