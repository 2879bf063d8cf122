/*
 * Abstract contract for loading work keys, encrypting data and computing a MAC; every operation
 * may throw.
 */
package com.youzan.pay.sdk.device2;

public abstract class CryptoHandler {
    public abstract void loadWorkKeys(byte[] index, byte[] key, byte[] random) throws Exception;

    public abstract byte[] encrypt(byte[] data) throws Exception;

    public abstract byte[] calculateMac(byte[] data) throws Exception;
}
