/*
 * Connects a caller's ResultListener to a PBOC card transaction: PbocManager handles card
 * detection, and a UnionPayPBOCTransaction created per startProcess call runs the card flow.
 * Transaction events are turned into Bundles and passed to the listener. When the transaction
 * needs input (application choice, certificate confirmation, amount, card confirmation, PIN), the
 * engine stores a one-shot callback and asks the listener. The caller answers through the matching
 * public method, which calls the callback once and clears it. For the RF flow, a runnable on the
 * main looper reports failure 60 after one second unless a transaction finish or a PIN request
 * stops it first. Card detection in startWithTimeout records the activated card that the RF timer
 * logic later cancels; close aborts and drops the transaction that every notify and read method
 * uses.
 */
package com.landicorp.pbocengine.pboc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.eptapi.request.CardCanceller;
import com.landicorp.android.eptapi.request.Handle;
import com.landicorp.android.eptapi.emv.data.CandidateAppInfo;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.pbocengine.PbocEngine;
import com.landicorp.pbocengine.data.InfoRecord;
import com.landicorp.pbocengine.data.TextColor;
import com.landicorp.pbocengine.task.PbocManager;
import com.landicorp.pbocengine.task.TrackDataUtils;
import com.landicorp.pbocengine.util.HexUtil;
import com.landicorp.pbocengine.util.TlvData;
import com.landicorp.pbocengine.util.TlvList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PBOCEngineImpl implements PbocEngine, PbocTransaction.TransactionListener {
    private static final String TAG = "[PBOCEngineImpl]";
    /**
     * Shared detector instance: startWithTimeout starts reading through it and cancel() resets it,
     * so both act on the same detection session.
     */
    private PbocManager cardDetector = PbocManager.getInstance();
    /**
     * Replaced on each startProcess call and set to null by close(); the notify methods, readField
     * and getCandidateApp all dereference it, so they rely on a transaction being held.
     */
    private PbocTransaction transaction;
    /**
     * These five callbacks share one pattern: each is stored just before the listener is asked for
     * input, then invoked once and nulled by its answer method. A repeated answer finds null and
     * has no effect.
     */
    private PbocTransaction.AppSelectCallback appSelectCallback;
    private PbocTransaction.CertConfirmCallback certConfirmCallback;
    private PbocTransaction.AmountCallback amountCallback;
    private PbocTransaction.PinCallback pinCallback;
    private PbocTransaction.CardInfoCallback cardInfoCallback;
    /**
     * Set by startProcess; every transaction outcome, the online request and each input request go
     * to this listener.
     */
    private ResultListener resultListener;
    /**
     * Set by onModuleDriver during card detection; startRfAction and stopRfAction call cancel() on
     * it when it is not null.
     */
    private CardCanceller activeCard;
    /**
     * Bound to the main looper, so the delayed RF runnable runs on the main thread whatever thread
     * posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between startRfAction and stopRfAction; stopRfAction uses this as its "timer
     * armed" test.
     */
    private Runnable rfAction;
    /**
     * Used by startProcess only when the matching bundle string is null or empty.
     */
    private String defaultMerchantName;
    private String defaultMerchantId;
    private String defaultTerminalId;

    /**
     * Returns one name per candidate at the same index as the list, so an index chosen by the
     * caller maps back to the candidate. The preferred name is decoded as GBK only when non-empty,
     * its first byte is non-zero and the code table index is 1. Otherwise the label is decoded under
     * the same first-byte test, and failing that the name is the hex of the AID. If GBK decoding throws, that entry stays null. An
     * empty list gives an empty array.
     */
    private static String[] toAppNames(List<CandidateAppInfo> apps) {
        String[] names = new String[apps.size()];
        for (int index = 0; index < apps.size(); index++) {
            CandidateAppInfo app = apps.get(index);
            try {
                // Example: preferred name {0x41,0x42}, first byte non-zero, code table 1 gives the
                // GBK string. The same bytes with code table 2 fall through to the label test.
                if ((app.getPreferredName().length > 0) && (app.getPreferredName()[0] != 0) && (app.getIssuerCodeTableIndex() == 1)) {
                    names[index] = new String(app.getPreferredName(), "GBK");
                } else if ((app.getAppLabel().length > 0) && (app.getAppLabel()[0] != 0)) {
                    names[index] = new String(app.getAppLabel(), "GBK");
                } else {
                    // Reached when both byte arrays are empty or start with 0, so every entry has
                    // some text unless decoding throws.
                    names[index] = BytesUtil.toHex(app.getAid());
                }
            } catch (UnsupportedEncodingException e) {
                // Only printed; the loop goes on with the next candidate.
                e.printStackTrace();
            }
        }
        return names;
    }

    /**
     * Does nothing unless the RF timer is armed. Otherwise it aborts a running transaction and
     * calls cancel() on the active card only when the flag is true. Last, it removes the pending
     * runnable so result 60 cannot follow.
     */
    private void stopRfAction(boolean cancelCard) {
        if (rfAction != null) {
            Log.d(TAG, "-------------------- stopRfAction --------------------");
            // abort() is called only on a running transaction, so a finished flow is left as it
            // is.
            if ((transaction != null) && (transaction.isRunning())) {
                transaction.abort();
            }
            if ((activeCard != null) && (cancelCard)) {
                try {
                    activeCard.cancel();
                } catch (RequestException e) {
                    e.printStackTrace();
                }
            }
            // The pending post is removed before the field is cleared, because a later call could
            // not find it once the field is null.
            handler.removeCallbacks(rfAction);
            rfAction = null;
        }
    }

    /**
     * Failure bundle: result, message and electronic cash balance only, sent through onData.
     */
    private void notifyFailure(int result, String message) {
        logColorText(TextColor.RED, "------------------onTransactionResult------------------");
        logColorText(TextColor.RED, "result = " + result);
        logColorText(TextColor.RED, "error = " + message);
        logColorText(TextColor.RED, "EC_BALANCE = " + transaction.getData("BALANCE"));
        Bundle data = new Bundle();
        data.putInt("PBOC_RESULT", result);
        data.putString("PBOC_ERROR", message);
        data.putString("EC_BALANCE", transaction.getData("BALANCE"));
        resultListener.onData(result, data);
    }

    /**
     * Full outcome bundle for results 202 and 204. The log masks PAN, TRACK2 and RESULT_TLV, but
     * the bundle carries them unmasked.
     */
    private void notifyTransactionResult(int result, String message) {
        logColorText(TextColor.RED, "------------------onTransactionResult------------------");
        logColorText(TextColor.RED, "result = " + result);
        logColorText(TextColor.RED, "error = " + message);
        logColorText(TextColor.RED, "PAN = " + mask(transaction.getData("PAN")));
        logColorText(TextColor.RED, "TRACK2 = " + mask(transaction.getData("TRACK2")));
        // padLeftZero is applied to CARD_SN in both the log and the bundle, so the two show the
        // same value.
        logColorText(TextColor.RED, "CARD_SN = " + TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        logColorText(TextColor.RED, "EXPIRED_DATE = " + transaction.getData("EXPIRED_DATE"));
        logColorText(TextColor.RED, "DATE = " + transaction.getData("DATE"));
        logColorText(TextColor.RED, "TIME = " + transaction.getData("TIME"));
        logColorText(TextColor.RED, "EC_BALANCE = " + transaction.getData("BALANCE"));
        logColorText(TextColor.RED, "CARD_ORG = " + transaction.getCardOrg());
        logColorText(TextColor.RED, "RESULT_TLV = " + mask(transaction.getResultTlv()));
        Bundle data = new Bundle();
        data.putInt("PBOC_RESULT", result);
        data.putString("PBOC_ERROR", message);
        data.putString("PAN", transaction.getData("PAN"));
        data.putString("TRACK2", transaction.getData("TRACK2"));
        data.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        data.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
        data.putString("DATE", transaction.getData("DATE"));
        data.putString("TIME", transaction.getData("TIME"));
        data.putString("EC_BALANCE", transaction.getData("BALANCE"));
        data.putString("CARD_ORG", transaction.getCardOrg());
        data.putString("RESULT_TLV", transaction.getResultTlv());
        resultListener.onData(result, data);
    }

    /**
     * Simple-flow bundle for result 9. It has a fixed message, no DATE, TIME or RESULT_TLV, and
     * adds SERVICE_CODE taken from track 2.
     */
    private void notifySimpleFlowResult(int result) {
        logColorText(TextColor.GREEN, "------------------onTransactionResult------------------");
        logColorText(TextColor.GREEN, "PAN = " + mask(transaction.getData("PAN")));
        logColorText(TextColor.GREEN, "TRACK2 = " + mask(transaction.getData("TRACK2")));
        logColorText(TextColor.GREEN, "CARD_SN = " + TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        logColorText(TextColor.GREEN, "EXPIRED_DATE = " + transaction.getData("EXPIRED_DATE"));
        logColorText(TextColor.GREEN, "EC_BALANCE = " + transaction.getData("BALANCE"));
        logColorText(TextColor.GREEN, "CARD_ORG = " + transaction.getCardOrg());
        Bundle data = new Bundle();
        data.putInt("PBOC_RESULT", result);
        data.putString("PBOC_ERROR", "简易流程结束");
        // Track 2 is read once so that TRACK2 and the SERVICE_CODE derived from it come from the
        // same value.
        String track2 = transaction.getData("TRACK2");
        data.putString("PAN", transaction.getData("PAN"));
        data.putString("TRACK2", track2);
        data.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        data.putString("SERVICE_CODE", TrackDataUtils.getServiceCode(track2));
        data.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
        data.putString("EC_BALANCE", transaction.getData("BALANCE"));
        data.putString("CARD_ORG", transaction.getCardOrg());
        resultListener.onData(result, data);
    }

    /**
     * Sends the bundle through onRequestOnline rather than onData. Results 201 and 2 add card data
     * and ARQC_TLV; any other result sends only result, message and CARD_ORG.
     */
    private void notifyOnlineRequest(int result, String field55) {
        logColorText(TextColor.GREEN, "------------------onRequestOnlineProcess------------------");
        logColorText(TextColor.GREEN, "result = " + result);
        logColorText(TextColor.GREEN, "field55 = " + mask(field55));
        Bundle data = new Bundle();
        data.putInt("PBOC_RESULT", result);
        data.putString("PBOC_ERROR", "联机请求");
        data.putString("CARD_ORG", transaction.getCardOrg());
        logColorText(TextColor.GREEN, "CARD_ORG = " + transaction.getCardOrg());
        // Result 201 comes from onTransactionFinish with field55 null, so ARQC_TLV is built from
        // transaction data instead.
        if (result == 201) {
            data.putString("PAN", transaction.getData("PAN"));
            data.putString("TRACK2", transaction.getData("TRACK2"));
            data.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
            data.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
            data.putString("DATE", transaction.getData("DATE"));
            data.putString("TIME", transaction.getData("TIME"));
            data.putString("EC_BALANCE", transaction.getData("BALANCE"));
            data.putString("REVERSAL_TLV", transaction.getReversalTlv());
            // ARQC_DATA is used when present; otherwise the transaction's ARQC TLV string is the
            // base.
            String str = transaction.getData("ARQC_DATA");
            if (str == null) {
                str = transaction.getArqcTlv();
            }
            // The base string gets five TLVs appended in order: the 9F26 value found in it,
            // repeated under tag AC; 9B with two zero bytes; 9F34 with three zero bytes; 50 from
            // the APP_LABEL hex; FF21 from the APN hex.
            str = str + TlvData.create("AC", TlvList.parse(str).findByTag("9F26").getValue()) + TlvData.create("9B", new byte[2]) + TlvData.create("9F34", new byte[3]) + TlvData.create("50", BytesUtil.fromHex(transaction.getData("APP_LABEL"))) + TlvData.create("FF21", BytesUtil.fromHex(transaction.getData("APN")));
            data.putString("ARQC_TLV", str);
            logColorText(TextColor.GREEN, "RESULT = QPBOC_ARQC");
            logColorText(TextColor.GREEN, "PAN = " + mask(transaction.getData("PAN")));
            logColorText(TextColor.GREEN, "TRACK2 = " + mask(transaction.getData("TRACK2")));
            logColorText(TextColor.GREEN, "CARD_SN = " + TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
            logColorText(TextColor.GREEN, "EXPIRED_DATE = " + transaction.getData("EXPIRED_DATE"));
            logColorText(TextColor.GREEN, "DATE = " + transaction.getData("DATE"));
            logColorText(TextColor.GREEN, "TIME = " + transaction.getData("TIME"));
            logColorText(TextColor.GREEN, "EC_BALANCE = " + transaction.getData("BALANCE"));
            logColorText(TextColor.GREEN, "ARQC_TLV = " + mask(str));
            logColorText(TextColor.GREEN, "REVERSAL_TLV = " + mask(transaction.getReversalTlv()));
        } else if (result == 2) {
            logColorText(TextColor.GREEN, "RESULT = AARESULT_ARQC");
            logColorText(TextColor.GREEN, "PAN = " + mask(transaction.getData("PAN")));
            logColorText(TextColor.GREEN, "TRACK2 = " + mask(transaction.getData("TRACK2")));
            logColorText(TextColor.GREEN, "CARD_SN = " + TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
            logColorText(TextColor.GREEN, "EXPIRED_DATE = " + transaction.getData("EXPIRED_DATE"));
            logColorText(TextColor.GREEN, "DATE = " + transaction.getData("DATE"));
            logColorText(TextColor.GREEN, "TIME = " + transaction.getData("TIME"));
            logColorText(TextColor.GREEN, "EC_BALANCE = " + transaction.getData("BALANCE"));
            logColorText(TextColor.GREEN, "ARQC_TLV = " + mask(field55));
            logColorText(TextColor.GREEN, "REVERSAL_TLV = " + mask(transaction.getReversalTlv()));
            data.putString("PAN", transaction.getData("PAN"));
            data.putString("TRACK2", transaction.getData("TRACK2"));
            data.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
            data.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
            data.putString("DATE", transaction.getData("DATE"));
            data.putString("TIME", transaction.getData("TIME"));
            data.putString("EC_BALANCE", transaction.getData("BALANCE"));
            data.putString("ARQC_TLV", field55);
            data.putString("REVERSAL_TLV", transaction.getReversalTlv());
        }
        resultListener.onRequestOnline(data);
    }

    /**
     * Result 0 adds primary and secondary currency and balance plus the result TLV; result 1 adds
     * only the result TLV. Both go through onData.
     */
    private void notifyActionAnalysisResult(int result) {
        logColorText(TextColor.RED, "------------------onTransactionResult------------------");
        Bundle data = new Bundle();
        data.putInt("PBOC_RESULT", result);
        data.putString("PBOC_ERROR", "行为分析结果");
        data.putString("CARD_ORG", transaction.getCardOrg());
        logColorText(TextColor.GREEN, "CARD_ORG = " + transaction.getCardOrg());
        if (result == 0) {
            logColorText(TextColor.GREEN, "result = AARESULT_TC");
            logColorText(TextColor.GREEN, "EC_CURRENCY = " + transaction.getData("CURRENCY"));
            logColorText(TextColor.GREEN, "EC_BALANCE = " + transaction.getData("BALANCE"));
            logColorText(TextColor.GREEN, "SEC_BALANCE = " + transaction.getData("SEC_BALANCE"));
            logColorText(TextColor.GREEN, "SEC_CURRENCY = " + transaction.getData("SEC_CURRENCY"));
            logColorText(TextColor.GREEN, "RESULT_TLV = " + mask(transaction.getResultTlv()));
            data.putString("EC_CURRENCY", transaction.getData("CURRENCY"));
            data.putString("EC_BALANCE", transaction.getData("BALANCE"));
            // Transaction fields SEC_CURRENCY and SEC_BALANCE are published under the keys
            // SEC_EC_CURRENCY and SEC_EC_BALANCE.
            data.putString("SEC_EC_CURRENCY", transaction.getData("SEC_CURRENCY"));
            data.putString("SEC_EC_BALANCE", transaction.getData("SEC_BALANCE"));
            data.putString("RESULT_TLV", transaction.getResultTlv());
        } else if (result == 1) {
            logColorText(TextColor.RED, "result = AARESULT_AAC");
            logColorText(TextColor.RED, "RESULT_TLV = " + mask(transaction.getResultTlv()));
            data.putString("RESULT_TLV", transaction.getResultTlv());
        }
        resultListener.onData(result, data);
    }

    public PBOCEngineImpl() {
        // Runs once per engine instance, before any transaction is started.
        CardListFragment.init();
    }

    /**
     * Maps colours to log levels: RED to error, YELLOW to warn, BLUE to verbose, GREEN to info,
     * and any other colour (BLACK here) to debug.
     */
    private void logColorText(TextColor color, String msg) {
        switch (color) {
            case RED: {
                Log.e(TAG, msg);
                break;
            }
            case YELLOW: {
                Log.w(TAG, msg);
                break;
            }
            case BLUE: {
                Log.v(TAG, msg);
                break;
            }
            case GREEN: {
                Log.i(TAG, msg);
                break;
            }
            default: {
                Log.d(TAG, msg);
            }
        }
    }

    private void logDebug(String msg) {
        logColorText(TextColor.BLACK, msg);
    }

    private static String mask(String value) {
        // Shows only whether a value exists: null gives "null" and any string, of any length,
        // gives six asterisks.
        return value == null ? "null" : "******";
    }

    @Override
    public void onTransactionFinish(int result, String message) {
        logColorText(TextColor.BLUE, "------------------onPBOCTransactionFinish------------------");
        logColorText(TextColor.BLACK, "result = " + result + ", message = " + message);
        // The RF timer is stopped before any result is dispatched, so the delayed failure never
        // follows a real outcome. Result 206 skips the cancel() call on the active card.
        stopRfAction(result != 206);
        // The cases that go to notifyFailure (203, 205, 206, 207 and any unlisted result) send the
        // same failure bundle; 206 differs only in the stopRfAction flag above.
        switch (result) {
            case 9:
                notifySimpleFlowResult(result);
                break;
            case 202:
            case 204:
                notifyTransactionResult(result, message);
                break;
            case 203:
            case 205:
            case 206:
            case 207:
                notifyFailure(result, message);
                break;
            case 201:
                // No field55 comes with a finish event, so notifyOnlineRequest takes its 201
                // branch and builds ARQC_TLV itself.
                notifyOnlineRequest(result, null);
                break;
            default:
                notifyFailure(result, message);
                break;
        }
    }

    @Override
    public void onSelectApplication(List<CandidateAppInfo> apps, PbocTransaction.AppSelectCallback callback) {
        logColorText(TextColor.BLUE, "------------------onSelectApplication------------------");
        // The names stay in candidate order, so the listener's list positions match the candidate
        // list positions.
        ArrayList names = new ArrayList();
        names.addAll(Arrays.asList(toAppNames(apps)));
        // The callback is stored before the listener is notified, so an answer given synchronously
        // inside onRequireAppSelect still finds it.
        appSelectCallback = callback;
        resultListener.onRequireAppSelect(names);
    }

    @Override
    public void confirmCertInfo(String infoName, String info, PbocTransaction.CertConfirmCallback callback) {
        logColorText(TextColor.BLUE, "------------------confirmCertInfo------------------");
        logDebug("infoName = " + infoName + ", info = " + info);
        certConfirmCallback = callback;
        resultListener.onConfirmCertInfo(infoName, info);
    }

    @Override
    public void onActionAnalysisResult(int acResult, String field55) {
        logColorText(TextColor.BLUE, "------------------onActionAnalysisResult------------------");
        logDebug("acResult = " + acResult + ", field55 = " + mask(field55));
        // acResult values other than 0, 1 and 2 send nothing to the listener.
        switch (acResult) {
            case 0:
            case 1:
                notifyActionAnalysisResult(acResult);
                break;
            case 2:
                notifyOnlineRequest(acResult, field55);
                break;
        }
    }

    @Override
    public void requireAmount(PbocTransaction.AmountCallback callback) {
        logColorText(TextColor.BLUE, "------------------requireAmount------------------");
        amountCallback = callback;
        resultListener.onRequireAmount();
    }

    @Override
    public void confirmCardInfo(String cardNo, String cardSn, String expiredDate, PbocTransaction.CardInfoCallback callback) {
        logColorText(TextColor.BLUE, "------------------confirmCardInfo------------------");
        logDebug("cardNo = " + mask(cardNo) + ", cardSn = " + cardSn + ", expiredDate = " + expiredDate);
        // Track 2 and the service code come from the transaction, not from the parameters; PAN,
        // serial and expiry come from the parameters.
        String str = transaction.getData("TRACK2");
        Bundle data = new Bundle();
        data.putString("PAN", cardNo);
        data.putString("TRACK2", str);
        data.putString("CARD_SN", TrackDataUtils.padLeftZero(cardSn));
        data.putString("SERVICE_CODE", TrackDataUtils.getServiceCode(str));
        data.putString("EXPIRED_DATE", expiredDate);
        cardInfoCallback = callback;
        resultListener.onConfirmCardInfo(data);
    }

    @Override
    public void cardHolderValidateOnlinePin(PbocTransaction.PinCallback callback) {
        logColorText(TextColor.BLUE, "------------------cardHolderValidateOnlinePin------------------");
        // Stops the RF timer and cancels the active card before asking for a PIN, so failure 60
        // cannot fire while the cardholder types.
        stopRfAction(true);
        pinCallback = callback;
        // An online request passes true with count 0; the offline variant passes false with the
        // count it was given.
        resultListener.onRequirePin(true, 0);
    }

    @Override
    public void cardHolderValidateOfflinePin(int count, PbocTransaction.PinCallback callback) {
        logColorText(TextColor.BLUE, "------------------cardHolderValidateOfflinePin(" + count + ")------------------");
        stopRfAction(true);
        pinCallback = callback;
        resultListener.onRequirePin(false, count);
    }

    @Override
    public void selectApplication(int result) {
        logDebug("------------------import cert confirm result(" + result + ")------------------");
        // Delivers the certificate-confirmation answer: 0 confirms, 1 rejects, 2 aborts, and any
        // other value leaves the callback uncalled but still clears it.
        if (certConfirmCallback != null) {
            switch (result) {
                case 0:
                    certConfirmCallback.confirm();
                    break;
                case 1:
                    certConfirmCallback.reject();
                    break;
                case 2:
                    certConfirmCallback.abort();
                    break;
            }
            certConfirmCallback = null;
        }
    }

    @Override
    public void closeModule(int amount) {
        logDebug("------------------import amount(" + amount + ")------------------");
        // The amount is written to the transaction even if no amount request is pending; only the
        // resume step depends on the callback.
        transaction.setAmount(amount);
        if (amountCallback != null) {
            amountCallback.onAmountReady();
            amountCallback = null;
        }
    }

    @Override
    public void sendApdu(int option, byte[] pin) {
        logDebug("------------------import pin------------------");
        logDebug("option = " + option + ", pin = " + (pin == null ? "null" : "******"));
        if (pinCallback != null) {
            // Delivers PIN entry: option 1 passes the PIN bytes to the callback, and every other
            // option cancels PIN entry.
            if (option == 1) {
                pinCallback.onPinInput(pin);
            } else {
                pinCallback.onPinCancel();
            }
            pinCallback = null;
        }
    }

    @Override
    public void cancelModules(int index) {
        logDebug("------------------import app select(" + index + ")------------------");
        if (appSelectCallback != null) {
            // Delivers the application choice: a positive index is passed through unchanged, while
            // 0 or a negative value closes the whole transaction.
            if (index > 0) {
                appSelectCallback.select(index);
            } else {
                close();
            }
            appSelectCallback = null;
        }
    }

    @Override
    public String readField(String name) {
        // Missing fields come back as an empty string, so callers get a non-null value for any
        // name.
        String str = transaction.getData(name);
        if (str == null) {
            str = "";
        }
        return str;
    }

    @Override
    public void importCardConfirmResult(boolean confirmed) {
        logDebug("------------------import card confirm result(" + confirmed + ")------------------");
        if (cardInfoCallback != null) {
            // Resumes the pending card-confirmation callback once and clears it.
            cardInfoCallback.proceed();
            cardInfoCallback = null;
        }
    }

    @Override
    public void close() {
        logDebug("------------------abort pboc------------------");
        if (transaction != null) {
            // The abort outcome is only logged; the transaction is dropped whether abort succeeded
            // or failed.
            boolean bool = transaction.abort();
            logColorText(bool ? TextColor.GREEN : TextColor.RED, "abortPBOC " + (bool ? "success" : "fail!!!"));
            // After this, readField, getCandidateApp and the notify methods need a new
            // startProcess before they are used again.
            transaction = null;
        }
    }

    @Override
    public void cancel() {
        logDebug("------------------stop check card------------------");
        // Resets only card detection; a running transaction is not touched.
        cardDetector.reset();
    }

    @Override
    public void startProcess(final int transType, Bundle data, ResultListener listener) {
        // Rejected before any field is changed, so a failed call leaves the previous transaction
        // and listener in place.
        if (listener == null) {
            throw new IllegalArgumentException("handler is null");
        }
        logDebug("------------------start pboc------------------");
        logDebug("transType = " + transType + ", intent = " + data);
        resultListener = listener;
        // Missing keys give 0 for the integers and false for the booleans, so an empty bundle
        // starts a type-0 card flow with amount 0.
        final int cardType = data.getInt("cardType", 0);
        final int authAmount = data.getInt("authAmount");
        boolean supportQ = data.getBoolean("isSupportQ");
        boolean supportEc = data.getBoolean("isSupportEC");
        boolean pbocFirst = data.getBoolean("isSupportPBOCFirst");
        data.getBoolean("isSupportSM");
        boolean qpbocForceOnline = data.getBoolean("isQPBOCForceOnline");
        String merchantName = data.getString("merchantName");
        String merchantId = data.getString("merchantId");
        String terminalId = data.getString("terminalId");
        transaction = new UnionPayPBOCTransaction();
        transaction.setSupportEc(supportEc);
        transaction.setQpbocForceOnline(qpbocForceOnline);
        transaction.setSupportEc(supportEc);
        transaction.setPbocFirst(pbocFirst);
        transaction.setCardType(cardType);
        transaction.setTransType(transType);
        transaction.setAmount(authAmount);
        transaction.setTransTypeCode(toTransTypeCode(transType));
        // A null or empty merchant name, merchant id or terminal id falls back to the engine's
        // default field.
        transaction.setMerchantName(TextUtils.isEmpty(merchantName) ? defaultMerchantName : merchantName);
        transaction.setMerchantId(TextUtils.isEmpty(merchantId) ? defaultMerchantId : merchantId);
        transaction.setTerminalId(TextUtils.isEmpty(terminalId) ? defaultTerminalId : terminalId);
        // 1 when qPBOC is requested by the caller or supported by the transaction
        int qpbocEnabled = !supportQ && !transaction.isQpbocSupported() ? 0 : 1;
        // The listener is attached before any start call, so callbacks raised during the start
        // reach this engine.
        transaction.setListener(this);
        if ((cardType == 1) && (qpbocEnabled != 0)) {
            // In the RF flow the timer is armed before the transaction starts, so a finish or PIN
            // request raised during the start can already stop it.
            if (transaction.getRfFlowType() == 1) {
                startRfAction(listener);
                transaction.startRfTransaction();
            } else {
                // Type 12 uses the alternate flow, types 13 and 9 the simple flow, and any other
                // type the full process. Example: transType 2 with cardType 1 and qPBOC enabled
                // sets the full-process flag and calls startTransaction(1).
                if (transType == 12) {
                    transaction.startAlternateTransaction();
                } else if ((transType == 13) || (transType == 9)) {
                    transaction.startSimpleTransaction();
                } else {
                    transaction.setFullProcess(true);
                    transaction.startTransaction(cardType);
                }
            }
        } else {
            // Any cardType other than 1, or cardType 1 with qpbocEnabled 0, takes the plain path
            // with no RF timer.
            transaction.startTransaction(cardType);
        }
    }

    @Override
    public void startWithTimeout(Bundle data, int timeout, final ProcessListener processListener) {
        if (processListener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        // Each of the three card kinds is enabled unless the bundle explicitly sets its flag to
        // false.
        int k = PbocManager.buildModuleMask(data.getBoolean("supportMagCard", true), data.getBoolean("supportICCard", true), data.getBoolean("supportRFCard", true));
        logDebug("-------------check card timeout(" + timeout + ")------------");
        // Maps detector events to the process listener: power-up to onCancel, the three failure
        // kinds to onError, swiped data to onSuccess, timeout to onFinish, and activation to
        // onStart.
        cardDetector.startCardRead(k, timeout, new PbocManager.TimeoutListener() {
            @Override
            public void onModuleData(int param, byte[] data) {
                logColorText(TextColor.GREEN, "-------------onCardPowerUp------------");
                logColorText(TextColor.GREEN, "protocol = " + param + ", atr = " + HexUtil.toHex(data));
                processListener.onCancel();
            }

            @Override
            public void onModuleStatus(int error, String message) {
                logColorText(TextColor.RED, "-------------onRFCardFail------------");
                logDebug("error = " + error + ", message = " + message);
                processListener.onError(error, message);
            }

            @Override
            public void onModuleResult(InfoRecord record) {
                logColorText(TextColor.GREEN, "-------------onCardSwiped------------");
                logColorText(TextColor.GREEN, "PAN = " + mask(record.getPan()));
                logColorText(TextColor.GREEN, "TRACK1 = " + mask(record.getTrack1()));
                logColorText(TextColor.GREEN, "TRACK2 = " + mask(record.getTrack2()));
                logColorText(TextColor.GREEN, "TRACK3 = " + mask(record.getTrack3()));
                logColorText(TextColor.GREEN, "SERVICE_CODE = " + record.getServiceCode());
                logColorText(TextColor.GREEN, "EXPIRED_DATE = " + record.getExpiredDate());
                // The swipe result bundle carries all three tracks unmasked; only the log masks
                // them.
                Bundle bundle = new Bundle();
                bundle.putString("PAN", record.getPan());
                bundle.putString("TRACK1", record.getTrack1());
                bundle.putString("TRACK2", record.getTrack2());
                bundle.putString("TRACK3", record.getTrack3());
                bundle.putString("SERVICE_CODE", record.getServiceCode());
                bundle.putString("EXPIRED_DATE", record.getExpiredDate());
                processListener.onSuccess(bundle);
            }

            @Override
            public void onTimeout() {
                logColorText(TextColor.RED, "-------------onCheckCardTimeout------------");
                processListener.onFinish();
            }

            @Override
            public void onModuleWarn(int error, String message) {
                logColorText(TextColor.RED, "-------------onICCardFail------------");
                logDebug("error = " + error + ", message = " + message);
                processListener.onError(error, message);
            }

            @Override
            public void onModuleError(int error, String message) {
                logColorText(TextColor.RED, "-------------onMagCardFail-----------");
                logDebug("error = " + error + ", message = " + message);
                processListener.onError(error, message);
            }

            @Override
            public void onModuleDriver(Handle card) {
                logColorText(TextColor.GREEN, "-------------onCardActivate------------");
                // The card passed here must be a CardCanceller, or the cast throws. It is kept for the later
                // cancel() calls in startRfAction and stopRfAction.
                activeCard = ((CardCanceller) card);
                processListener.onStart();
            }
        });
    }

    @Override
    public CandidateAppInfo getCandidateApp() {
        // Delegates to the current transaction, so it needs one created by startProcess and not
        // yet closed.
        return transaction.getCandidateApp();
    }

    /**
     * If a card was activated during card detection, cancel() is called on it first. A failure there is
     * only printed, and the timer is armed regardless.
     */
    private void startRfAction(final ResultListener listener) {
        Log.d(TAG, "-------------------- startRfAction --------------------");
        if (activeCard != null) {
            try {
                activeCard.cancel();
            } catch (RequestException e) {
                e.printStackTrace();
            }
        }
        // When it fires, the runnable first stops itself through stopRfAction (aborting a running
        // transaction and cancelling the card), then reports result 60.
        this.rfAction = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "-------------------- mRfAction --------------------");
                stopRfAction(true);
                Bundle data = new Bundle();
                data.putInt("PBOC_RESULT", 60);
                data.putString("PBOC_ERROR", "交易失败，挥卡失败");
                listener.onData(60, data);
            }
        };
        // Delay of 1000 ms, one second from arming to the failure report unless stopRfAction
        // removes the runnable first.
        handler.postDelayed(this.rfAction, 1000L);
    }

    // Two-digit code handed to the transaction for each transaction type
    private static String toTransTypeCode(int transType) {
        // Example: transType 4 gives "62". Types 7 and 8 both give "00", because 8 has no case and
        // falls through to the return below.
        switch (transType) {
            case 2:
                return "40";
            case 3:
                return "60";
            case 4:
                return "62";
            case 5:
                return "63";
            case 6:
                return "17";
            case 7:
                return "00";
            case 9:
                return "31";
            case 10:
                return "03";
            case 11:
                return "20";
        }
        return "00";
    }
}
