/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.pinpad;

public class KeyInfo {
    private final int keyType;
    private final int masterKeyID;
    private final int keyID;
    private final int algorithm;

    public KeyInfo(int keyType, int masterKeyID, int keyID, int algorithm) {
        this.keyType = keyType;
        this.masterKeyID = masterKeyID;
        this.keyID = keyID;
        this.algorithm = algorithm;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getMasterKeyID() {
        return masterKeyID;
    }

    public int getKeyID() {
        return keyID;
    }

    public int getAlgorithm() {
        return algorithm;
    }
}
