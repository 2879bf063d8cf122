/*
 * Stand-in: the Landi UnionPay PBOC kernel (vendor code no registry serves). Runs the EMV flow
 * against one test card instead of a chip: track 2 from the setting landi.card.track2 (default a
 * test card), AID from landi.card.aid. Contact flow: amount -> card info -> online PIN -> ARQC
 * (onActionAnalysisResult 2 with field 55); contactless (qPBOC): straight to the online request
 * (finish 201); simple flow: finish 9 with the card data. A cancelled PIN or an abort ends with
 * 203. The ARQC is the first 8 bytes of SHA-1 over amount, PAN, date and time, not a card MAC.
 * Callbacks run on the thread that answers the previous one.
 */
package com.landicorp.pbocengine.pboc;

import com.landicorp.android.eptapi.emv.data.CandidateAppInfo;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.pbocengine.util.TlvData;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads the test card once, in the constructor, into a string map that getData serves, so every
 * transaction sees the same card. Before each flow, begin sets running and stamps DATE and TIME.
 * The contact flow waits for the caller at the amount, card-info and PIN callbacks, and those
 * steps return without any callback once abort has cleared running. The contactless and simple
 * flows finish at once on the calling thread.
 */
public class UnionPayPBOCTransaction extends PbocTransaction {
    private static final String DEFAULT_TRACK2 = "6212340000000000011=30122010000012300000";
    private static final String DEFAULT_AID = "A000000333010101";
    private static final String LABEL = "PBOC TEST";

    private final HashMap<String, String> data = new HashMap<String, String>();
    private boolean running;
    private String arqcTlv;
    private String resultTlv;

    public UnionPayPBOCTransaction() {
        String track2 = System.getProperty("landi.card.track2", DEFAULT_TRACK2);
        int sep = track2.indexOf('=');
        data.put("TRACK2", track2);
        data.put("PAN", track2.substring(0, sep));
        data.put("EXPIRED_DATE", track2.substring(sep + 1, sep + 5));
        data.put("CARD_SN", System.getProperty("landi.card.sn", "1"));
        data.put("BALANCE", "000000000000");
        data.put("CURRENCY", "0156");
        data.put("SEC_BALANCE", "000000000000");
        data.put("SEC_CURRENCY", "0156");
        data.put("APP_LABEL", BytesUtil.toHex(LABEL.getBytes(Charset.forName("US-ASCII"))));
        data.put("APN", BytesUtil.toHex(LABEL.getBytes(Charset.forName("US-ASCII"))));
        data.put("AID", System.getProperty("landi.card.aid", DEFAULT_AID));
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean abort() {
        boolean was = running;
        running = false;
        return was;
    }

    @Override
    public String getData(String name) {
        return data.get(name);
    }

    @Override
    public String getCardOrg() {
        String pan = data.get("PAN");
        if (pan.startsWith("62")) {
            return "CUP";
        } else if (pan.startsWith("4")) {
            return "VISA";
        } else if (pan.startsWith("5")) {
            return "MASTER";
        }
        return "OTHER";
    }

    @Override
    public String getResultTlv() {
        return resultTlv;
    }

    @Override
    public String getReversalTlv() {
        return arqcTlv == null ? null : TlvData.create("95", new byte[5]).toString();
    }

    @Override
    public String getArqcTlv() {
        return arqcTlv;
    }

    @Override
    public boolean isQpbocSupported() {
        return true;
    }

    @Override
    public int getRfFlowType() {
        return 1;
    }

    @Override
    public CandidateAppInfo getCandidateApp() {
        byte[] label = LABEL.getBytes(Charset.forName("US-ASCII"));
        return new CandidateAppInfo(BytesUtil.fromHex(data.get("AID")), label, label, 1);
    }

    @Override
    public void startTransaction(int cardType) {
        begin();
        listener.requireAmount(new AmountCallback() {
            @Override
            public void onAmountReady() {
                if (!running) {
                    return;
                }
                listener.confirmCardInfo(data.get("PAN"), data.get("CARD_SN"), data.get("EXPIRED_DATE"), new CardInfoCallback() {
                    @Override
                    public void proceed() {
                        askPin();
                    }
                });
            }
        });
    }

    @Override
    public void startAlternateTransaction() {
        startTransaction(cardType);
    }

    @Override
    public void startRfTransaction() {
        begin();
        makeArqc();
        finish(201, null);
    }

    @Override
    public void startSimpleTransaction() {
        begin();
        finish(9, null);
    }

    private void begin() {
        running = true;
        Date now = new Date();
        data.put("DATE", new SimpleDateFormat("yyMMdd", Locale.US).format(now));
        data.put("TIME", new SimpleDateFormat("HHmmss", Locale.US).format(now));
    }

    private void askPin() {
        if (!running) {
            return;
        }
        listener.cardHolderValidateOnlinePin(new PinCallback() {
            @Override
            public void onPinInput(byte[] pin) {
                if (!running) {
                    return;
                }
                makeArqc();
                running = false;
                listener.onActionAnalysisResult(2, arqcTlv);
            }

            @Override
            public void onPinCancel() {
                finish(203, "PIN cancelled");
            }
        });
    }

    private void finish(int result, String message) {
        running = false;
        listener.onTransactionFinish(result, message);
    }

    private void makeArqc() {
        String amountText = String.format(Locale.US, "%012d", amount);
        byte[] cryptogram;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update((amountText + data.get("PAN") + data.get("DATE") + data.get("TIME")).getBytes(Charset.forName("US-ASCII")));
            cryptogram = BytesUtil.subBytes(sha.digest(), 0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        arqcTlv = TlvData.create("9F26", cryptogram).toString()
                + TlvData.create("9F27", new byte[]{(byte) 0x80}).toString()
                + TlvData.create("9F02", BytesUtil.fromHex(amountText)).toString()
                + TlvData.create("5F2A", BytesUtil.fromHex(data.get("CURRENCY"))).toString()
                + TlvData.create("9A", BytesUtil.fromHex(data.get("DATE"))).toString()
                + TlvData.create("5A", BytesUtil.fromHex(data.get("PAN").length() % 2 == 0 ? data.get("PAN") : data.get("PAN") + "F")).toString();
        data.put("ARQC_DATA", arqcTlv);
        resultTlv = arqcTlv;
    }
}
