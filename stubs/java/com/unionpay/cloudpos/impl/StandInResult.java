/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the result of a listen on any of
 * its devices.
 */
package com.unionpay.cloudpos.impl;

import com.unionpay.cloudpos.card.Card;
import com.unionpay.cloudpos.msr.MSROperationResult;
import com.unionpay.cloudpos.msr.MSRTrackData;
import com.unionpay.cloudpos.pinpad.PINPadOperationResult;
import com.unionpay.cloudpos.smartcardreader.SmartCardReaderOperationResult;

class StandInResult implements MSROperationResult, SmartCardReaderOperationResult, PINPadOperationResult {
    private final int code;
    MSRTrackData trackData;
    Card card;
    byte[] pinBlock;

    StandInResult(int code) {
        this.code = code;
    }

    @Override
    public int getResultCode() {
        return code;
    }

    @Override
    public MSRTrackData getMSRTrackData() {
        return trackData;
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public byte[] getEncryptedPINBlock() {
        return pinBlock;
    }
}
