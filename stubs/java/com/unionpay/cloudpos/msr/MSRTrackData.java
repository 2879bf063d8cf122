/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.msr;

public interface MSRTrackData {
    /**
     * 0: track 1, 1: track 2, 2: track 3; null for a track the card doesn't carry.
     */
    byte[] getTrackData(int track);
}
