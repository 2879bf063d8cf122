/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the magnetic-stripe reader. A
 * swipe happens when the test card (TestCard) is a stripe card; it reports tracks 2 and 3.
 */
package com.unionpay.cloudpos.impl;

import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.msr.MSRDevice;
import com.unionpay.cloudpos.msr.MSRTrackData;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public class MsrStandIn extends StandInDevice implements MSRDevice {
    @Override
    public void listenForSwipe(OperationListener listener, int timeout) {
        listen(listener, timeout, new Callable<OperationResult>() {
            @Override
            public OperationResult call() {
                final TestCard card = TestCard.present();
                if (card == null || !card.isStripe()) {
                    return null;
                }
                StandInResult result = new StandInResult(OperationResult.SUCCESS);
                result.trackData = new MSRTrackData() {
                    @Override
                    public byte[] getTrackData(int track) {
                        String data = card.get("track" + (track + 1));
                        return data == null ? null : data.getBytes(StandardCharsets.US_ASCII);
                    }
                };
                return result;
            }
        });
    }
}
