/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.pinpad;

import com.unionpay.cloudpos.Device;
import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.OperationListener;

public interface PINPadDevice extends Device {
    void setPINLength(int min, int max) throws DeviceException;

    void showText(int line, String text) throws DeviceException;

    void listenForPinBlock(KeyInfo keyInfo, String pan, boolean bypass, OperationListener listener, int timeout) throws DeviceException;

    /**
     * Loads user key userKeyID of master key masterKeyID, given encrypted under that master key.
     */
    void updateUserKey(int masterKeyID, int userKeyID, byte[] cipherNewUserKey) throws DeviceException;

    byte[] encryptData(KeyInfo keyInfo, byte[] plain) throws DeviceException;

    byte[] calculateMac(KeyInfo keyInfo, int macFlag, byte[] data) throws DeviceException;
}
