/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the chip-card reader (contact and
 * contactless). A card is present when the test card (TestCard) is a chip card; getCardInfo runs
 * its chip transaction.
 */
package com.unionpay.cloudpos.impl;

import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.card.ATR;
import com.unionpay.cloudpos.card.CPUCard;
import com.unionpay.cloudpos.smartcardreader.SmartCardReaderDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each listen and getCardInfo call reads the test card again; the ATR and protocol come from its
 * atr and protocol keys, else fixed defaults, and getCardInfo ignores terminal and merchant.
 */
public class SmartCardReaderStandIn extends StandInDevice implements SmartCardReaderDevice {
    @Override
    public void listenForCardPresent(OperationListener listener, int timeout) {
        listen(listener, timeout, new Callable<OperationResult>() {
            @Override
            public OperationResult call() {
                final TestCard card = TestCard.present();
                if (card == null || card.isStripe()) {
                    return null;
                }
                StandInResult result = new StandInResult(OperationResult.SUCCESS);
                result.card = new CPUCard() {
                    @Override
                    public ATR connect() {
                        return new ATR(DesUtil.hex(card.get("atr") != null ? card.get("atr") : "3B6800000073C84000009000"));
                    }

                    @Override
                    public int getProtocol() {
                        return card.get("protocol") != null ? Integer.parseInt(card.get("protocol")) : 0;
                    }
                };
                return result;
            }
        });
    }

    @Override
    public Map<String, String> getCardInfo(String amount, String terminal, String merchant) {
        TestCard card = TestCard.present();
        if (card == null || card.isStripe()) {
            return new HashMap<>();
        }
        return card.chipTransaction(amount);
    }
}
