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

/**
 * Bridges the caller-facing PbocEngine calls and the PbocTransaction listener callbacks. Each
 * prompt from the transaction parks its callback in a field until the caller answers through the
 * matching engine method. The field is then cleared, so a second answer is ignored.
 */
public class PBOCEngineImpl implements PbocEngine, PbocTransaction.TransactionListener {
    private static final String TAG = "[PBOCEngineImpl]";
    private PbocManager cardDetector = PbocManager.getInstance();
    private PbocTransaction transaction;
    private PbocTransaction.AppSelectCallback appSelectCallback;
    private PbocTransaction.CertConfirmCallback certConfirmCallback;
    private PbocTransaction.AmountCallback amountCallback;
    private PbocTransaction.PinCallback pinCallback;
    private PbocTransaction.CardInfoCallback cardInfoCallback;
    private ResultListener resultListener;
    private CardCanceller activeCard;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while the one-second RF timer started by startRfAction is pending.
     * stopRfAction uses it as its guard, so nothing there runs when it is null.
     */
    private Runnable rfAction;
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
    private static String[] toAppNames(List<CandidateAppInfo> paramList) {
        String[] arrayOfString = new String[paramList.size()];
        for (int index = 0; index < paramList.size(); index++) {
            CandidateAppInfo localCandidateAppInfo = paramList.get(index);
            try {
                if ((localCandidateAppInfo.getPreferredName().length > 0) && (localCandidateAppInfo.getPreferredName()[0] != 0) && (localCandidateAppInfo.getIssuerCodeTableIndex() == 1)) {
                    arrayOfString[index] = new String(localCandidateAppInfo.getPreferredName(), "GBK");
                } else if ((localCandidateAppInfo.getAppLabel().length > 0) && (localCandidateAppInfo.getAppLabel()[0] != 0)) {
                    arrayOfString[index] = new String(localCandidateAppInfo.getAppLabel(), "GBK");
                } else {
                    arrayOfString[index] = BytesUtil.toHex(localCandidateAppInfo.getAid());
                }
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        return arrayOfString;
    }

    /**
     * Does nothing unless the RF timer is armed. Otherwise it aborts a running transaction and
     * calls cancel() on the active card only when the flag is true. Last, it removes the pending
     * runnable so result 60 cannot follow.
     */
    private void stopRfAction(boolean paramBoolean) {
        if (rfAction != null) {
            Log.d(TAG, "-------------------- stopRfAction --------------------");
            if ((transaction != null) && (transaction.isRunning())) {
                transaction.abort();
            }
            if ((activeCard != null) && (paramBoolean)) {
                try {
                    activeCard.cancel();
                } catch (RequestException e2) {
                    e2.printStackTrace();
                }
            }
            handler.removeCallbacks(rfAction);
            rfAction = null;
        }
    }

    /**
     * Needs a current transaction and result listener, since the balance is read from the
     * transaction.
     */
    private void notifyFailure(int paramInt, String paramString) {
        logColorText(TextColor.RED, "------------------onTransactionResult------------------");
        logColorText(TextColor.RED, "result = " + paramInt);
        logColorText(TextColor.RED, "error = " + paramString);
        logColorText(TextColor.RED, "EC_BALANCE = " + transaction.getData("BALANCE"));
        Bundle localBundle = new Bundle();
        localBundle.putInt("PBOC_RESULT", paramInt);
        localBundle.putString("PBOC_ERROR", paramString);
        localBundle.putString("EC_BALANCE", transaction.getData("BALANCE"));
        resultListener.onData(paramInt, localBundle);
    }

    /**
     * Logs mask PAN, track 2 and the result TLV, while the bundle carries the real values.
     */
    private void notifyTransactionResult(int paramInt, String paramString) {
        logColorText(TextColor.RED, "------------------onTransactionResult------------------");
        logColorText(TextColor.RED, "result = " + paramInt);
        logColorText(TextColor.RED, "error = " + paramString);
        logColorText(TextColor.RED, "PAN = " + mask(transaction.getData("PAN")));
        logColorText(TextColor.RED, "TRACK2 = " + mask(transaction.getData("TRACK2")));
        logColorText(TextColor.RED, "CARD_SN = " + TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        logColorText(TextColor.RED, "EXPIRED_DATE = " + transaction.getData("EXPIRED_DATE"));
        logColorText(TextColor.RED, "DATE = " + transaction.getData("DATE"));
        logColorText(TextColor.RED, "TIME = " + transaction.getData("TIME"));
        logColorText(TextColor.RED, "EC_BALANCE = " + transaction.getData("BALANCE"));
        logColorText(TextColor.RED, "CARD_ORG = " + transaction.getCardOrg());
        logColorText(TextColor.RED, "RESULT_TLV = " + mask(transaction.getResultTlv()));
        Bundle localBundle = new Bundle();
        localBundle.putInt("PBOC_RESULT", paramInt);
        localBundle.putString("PBOC_ERROR", paramString);
        localBundle.putString("PAN", transaction.getData("PAN"));
        localBundle.putString("TRACK2", transaction.getData("TRACK2"));
        localBundle.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        localBundle.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
        localBundle.putString("DATE", transaction.getData("DATE"));
        localBundle.putString("TIME", transaction.getData("TIME"));
        localBundle.putString("EC_BALANCE", transaction.getData("BALANCE"));
        localBundle.putString("CARD_ORG", transaction.getCardOrg());
        localBundle.putString("RESULT_TLV", transaction.getResultTlv());
        resultListener.onData(paramInt, localBundle);
    }

    private void notifySimpleFlowResult(int paramInt) {
        logColorText(TextColor.GREEN, "------------------onTransactionResult------------------");
        logColorText(TextColor.GREEN, "PAN = " + mask(transaction.getData("PAN")));
        logColorText(TextColor.GREEN, "TRACK2 = " + mask(transaction.getData("TRACK2")));
        logColorText(TextColor.GREEN, "CARD_SN = " + TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        logColorText(TextColor.GREEN, "EXPIRED_DATE = " + transaction.getData("EXPIRED_DATE"));
        logColorText(TextColor.GREEN, "EC_BALANCE = " + transaction.getData("BALANCE"));
        logColorText(TextColor.GREEN, "CARD_ORG = " + transaction.getCardOrg());
        Bundle localBundle = new Bundle();
        localBundle.putInt("PBOC_RESULT", paramInt);
        localBundle.putString("PBOC_ERROR", "简易流程结束");
        String track2 = transaction.getData("TRACK2");
        localBundle.putString("PAN", transaction.getData("PAN"));
        localBundle.putString("TRACK2", track2);
        localBundle.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
        localBundle.putString("SERVICE_CODE", TrackDataUtils.getExpiry(track2));
        localBundle.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
        localBundle.putString("EC_BALANCE", transaction.getData("BALANCE"));
        localBundle.putString("CARD_ORG", transaction.getCardOrg());
        resultListener.onData(paramInt, localBundle);
    }

    private void notifyOnlineRequest(int paramInt, String paramString) {
        logColorText(TextColor.GREEN, "------------------onRequestOnlineProcess------------------");
        logColorText(TextColor.GREEN, "result = " + paramInt);
        logColorText(TextColor.GREEN, "field55 = " + mask(paramString));
        Bundle localBundle = new Bundle();
        localBundle.putInt("PBOC_RESULT", paramInt);
        localBundle.putString("PBOC_ERROR", "联机请求");
        localBundle.putString("CARD_ORG", transaction.getCardOrg());
        logColorText(TextColor.GREEN, "CARD_ORG = " + transaction.getCardOrg());
        // Only 201 and 2 add card data. Any other value yields a bundle with just the result, the
        // error text and CARD_ORG.
        if (paramInt == 201) {
            localBundle.putString("PAN", transaction.getData("PAN"));
            localBundle.putString("TRACK2", transaction.getData("TRACK2"));
            localBundle.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
            localBundle.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
            localBundle.putString("DATE", transaction.getData("DATE"));
            localBundle.putString("TIME", transaction.getData("TIME"));
            localBundle.putString("EC_BALANCE", transaction.getData("BALANCE"));
            localBundle.putString("REVERSAL_TLV", transaction.getReversalTlv());
            // ARQC_DATA is preferred, and the transaction's ARQC TLV is the fallback.
            String str = transaction.getData("ARQC_DATA");
            if (str == null) {
                str = transaction.getArqcTlv();
            }
            // Relies on the ARQC string holding tag 9F26, whose value is repeated under tag AC.
            // Appended after it are 9B as two zero bytes, 9F34 as three zero bytes, 50 from
            // APP_LABEL and FF21 from APN.
            str = str + TlvData.create("AC", TlvList.parse(str).findByTag("9F26").getValue()) + TlvData.create("9B", new byte[2]) + TlvData.create("9F34", new byte[3]) + TlvData.create("50", BytesUtil.fromHex(transaction.getData("APP_LABEL"))) + TlvData.create("FF21", BytesUtil.fromHex(transaction.getData("APN")));
            localBundle.putString("ARQC_TLV", str);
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
        } else if (paramInt == 2) {
            logColorText(TextColor.GREEN, "RESULT = AARESULT_ARQC");
            logColorText(TextColor.GREEN, "PAN = " + mask(transaction.getData("PAN")));
            logColorText(TextColor.GREEN, "TRACK2 = " + mask(transaction.getData("TRACK2")));
            logColorText(TextColor.GREEN, "CARD_SN = " + TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
            logColorText(TextColor.GREEN, "EXPIRED_DATE = " + transaction.getData("EXPIRED_DATE"));
            logColorText(TextColor.GREEN, "DATE = " + transaction.getData("DATE"));
            logColorText(TextColor.GREEN, "TIME = " + transaction.getData("TIME"));
            logColorText(TextColor.GREEN, "EC_BALANCE = " + transaction.getData("BALANCE"));
            logColorText(TextColor.GREEN, "ARQC_TLV = " + mask(paramString));
            logColorText(TextColor.GREEN, "REVERSAL_TLV = " + mask(transaction.getReversalTlv()));
            localBundle.putString("PAN", transaction.getData("PAN"));
            localBundle.putString("TRACK2", transaction.getData("TRACK2"));
            localBundle.putString("CARD_SN", TrackDataUtils.padLeftZero(transaction.getData("CARD_SN")));
            localBundle.putString("EXPIRED_DATE", transaction.getData("EXPIRED_DATE"));
            localBundle.putString("DATE", transaction.getData("DATE"));
            localBundle.putString("TIME", transaction.getData("TIME"));
            localBundle.putString("EC_BALANCE", transaction.getData("BALANCE"));
            // For result 2 the TLV comes from the action analysis string as given, without the
            // extra tags added for 201.
            localBundle.putString("ARQC_TLV", paramString);
            localBundle.putString("REVERSAL_TLV", transaction.getReversalTlv());
        }
        resultListener.onRequestOnline(localBundle);
    }

    /**
     * Result 0 carries the EC and secondary balances, and result 1 carries only RESULT_TLV. The
     * secondary values are read as SEC_CURRENCY and SEC_BALANCE but published under
     * SEC_EC_CURRENCY and SEC_EC_BALANCE.
     */
    private void notifyActionAnalysisResult(int paramInt) {
        logColorText(TextColor.RED, "------------------onTransactionResult------------------");
        Bundle localBundle = new Bundle();
        localBundle.putInt("PBOC_RESULT", paramInt);
        localBundle.putString("PBOC_ERROR", "行为分析结果");
        localBundle.putString("CARD_ORG", transaction.getCardOrg());
        logColorText(TextColor.GREEN, "CARD_ORG = " + transaction.getCardOrg());
        if (paramInt == 0) {
            logColorText(TextColor.GREEN, "result = AARESULT_TC");
            logColorText(TextColor.GREEN, "EC_CURRENCY = " + transaction.getData("CURRENCY"));
            logColorText(TextColor.GREEN, "EC_BALANCE = " + transaction.getData("BALANCE"));
            logColorText(TextColor.GREEN, "SEC_BALANCE = " + transaction.getData("SEC_BALANCE"));
            logColorText(TextColor.GREEN, "SEC_CURRENCY = " + transaction.getData("SEC_CURRENCY"));
            logColorText(TextColor.GREEN, "RESULT_TLV = " + mask(transaction.getResultTlv()));
            localBundle.putString("EC_CURRENCY", transaction.getData("CURRENCY"));
            localBundle.putString("EC_BALANCE", transaction.getData("BALANCE"));
            localBundle.putString("SEC_EC_CURRENCY", transaction.getData("SEC_CURRENCY"));
            localBundle.putString("SEC_EC_BALANCE", transaction.getData("SEC_BALANCE"));
            localBundle.putString("RESULT_TLV", transaction.getResultTlv());
        } else if (paramInt == 1) {
            logColorText(TextColor.RED, "result = AARESULT_AAC");
            logColorText(TextColor.RED, "RESULT_TLV = " + mask(transaction.getResultTlv()));
            localBundle.putString("RESULT_TLV", transaction.getResultTlv());
        }
        resultListener.onData(paramInt, localBundle);
    }

    public PBOCEngineImpl() {
        CardListFragment.init();
    }

    /**
     * RED logs at error, YELLOW at warn, BLUE at verbose and GREEN at info. Every other color,
     * including BLACK from logDebug, logs at debug.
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

    private void logDebug(String paramString) {
        logColorText(TextColor.BLACK, paramString);
    }

    /**
     * Shows only whether a value is null and never any of its characters. Card numbers, tracks and
     * TLV data pass through it before logging.
     */
    private static String mask(String value) {
        return value == null ? "null" : "******";
    }

    @Override
    public void onTransactionFinish(int paramInt, String paramString) {
        logColorText(TextColor.BLUE, "------------------onPBOCTransactionFinish------------------");
        logColorText(TextColor.BLACK, "result = " + paramInt + ", message = " + paramString);
        // The RF timer is stopped before any result is dispatched, so the delayed failure never
        // follows a real outcome. Result 206 skips the cancel() call on the active card.
        stopRfAction(paramInt != 206);
        switch (paramInt) {
            case 9:
                notifySimpleFlowResult(paramInt);
                break;
            case 202:
            case 204:
                notifyTransactionResult(paramInt, paramString);
                break;
            case 203:
            case 205:
            case 206:
            case 207:
                notifyFailure(paramInt, paramString);
                break;
            case 201:
                // The 201 branch builds its TLV from transaction data and never reads the string
                // argument, so null is passed.
                notifyOnlineRequest(paramInt, null);
                break;
            default:
                notifyFailure(paramInt, paramString);
                break;
        }
    }

    @Override
    public void onSelectApplication(List<CandidateAppInfo> paramList, PbocTransaction.AppSelectCallback paramAppSelectCallback) {
        logColorText(TextColor.BLUE, "------------------onSelectApplication------------------");
        ArrayList localArrayList = new ArrayList();
        localArrayList.addAll(Arrays.asList(toAppNames(paramList)));
        appSelectCallback = paramAppSelectCallback;
        resultListener.onRequireAppSelect(localArrayList);
    }

    @Override
    public void confirmCertInfo(String paramString1, String paramString2, PbocTransaction.CertConfirmCallback paramCertConfirmCallback) {
        logColorText(TextColor.BLUE, "------------------confirmCertInfo------------------");
        logDebug("infoName = " + paramString1 + ", info = " + paramString2);
        certConfirmCallback = paramCertConfirmCallback;
        resultListener.onConfirmCertInfo(paramString1, paramString2);
    }

    @Override
    public void onActionAnalysisResult(int paramInt, String paramString) {
        logColorText(TextColor.BLUE, "------------------onActionAnalysisResult------------------");
        logDebug("acResult = " + paramInt + ", field55 = " + mask(paramString));
        // Values other than 0, 1 and 2 reach the listener not at all.
        switch (paramInt) {
            case 0:
            case 1:
                notifyActionAnalysisResult(paramInt);
                break;
            case 2:
                notifyOnlineRequest(paramInt, paramString);
                break;
        }
    }

    @Override
    public void requireAmount(PbocTransaction.AmountCallback paramAmountCallback) {
        logColorText(TextColor.BLUE, "------------------requireAmount------------------");
        amountCallback = paramAmountCallback;
        resultListener.onRequireAmount();
    }

    @Override
    public void confirmCardInfo(String paramString1, String paramString2, String paramString3, PbocTransaction.CardInfoCallback paramCardInfoCallback) {
        logColorText(TextColor.BLUE, "------------------confirmCardInfo------------------");
        logDebug("cardNo = " + mask(paramString1) + ", cardSn = " + paramString2 + ", expiredDate = " + paramString3);
        String str = transaction.getData("TRACK2");
        Bundle localBundle = new Bundle();
        localBundle.putString("PAN", paramString1);
        localBundle.putString("TRACK2", str);
        localBundle.putString("CARD_SN", TrackDataUtils.padLeftZero(paramString2));
        localBundle.putString("SERVICE_CODE", TrackDataUtils.getExpiry(str));
        localBundle.putString("EXPIRED_DATE", paramString3);
        cardInfoCallback = paramCardInfoCallback;
        resultListener.onConfirmCardInfo(localBundle);
    }

    @Override
    public void cardHolderValidateOnlinePin(PbocTransaction.PinCallback paramPinCallback) {
        logColorText(TextColor.BLUE, "------------------cardHolderValidateOnlinePin------------------");
        stopRfAction(true);
        pinCallback = paramPinCallback;
        resultListener.onRequirePin(true, 0);
    }

    @Override
    public void cardHolderValidateOfflinePin(int paramInt, PbocTransaction.PinCallback paramPinCallback) {
        logColorText(TextColor.BLUE, "------------------cardHolderValidateOfflinePin(" + paramInt + ")------------------");
        stopRfAction(true);
        pinCallback = paramPinCallback;
        // Offline PIN passes its count on to the listener, while online PIN always passes 0.
        resultListener.onRequirePin(false, paramInt);
    }

    @Override
    public void selectApplication(int paramInt) {
        logDebug("------------------import cert confirm result(" + paramInt + ")------------------");
        if (certConfirmCallback != null) {
            switch (paramInt) {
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
    public void closeModule(int paramInt) {
        logDebug("------------------import amount(" + paramInt + ")------------------");
        transaction.setAmount(paramInt);
        if (amountCallback != null) {
            amountCallback.onAmountReady();
            amountCallback = null;
        }
    }

    @Override
    public void sendApdu(int paramInt, byte[] paramArrayOfByte) {
        logDebug("------------------import pin------------------");
        logDebug("option = " + paramInt + ", pin = " + (paramArrayOfByte == null ? "null" : "******"));
        if (pinCallback != null) {
            if (paramInt == 1) {
                pinCallback.onPinInput(paramArrayOfByte);
            } else {
                pinCallback.onPinCancel();
            }
            pinCallback = null;
        }
    }

    @Override
    public void cancelModules(int paramInt) {
        logDebug("------------------import app select(" + paramInt + ")------------------");
        if (appSelectCallback != null) {
            if (paramInt > 0) {
                appSelectCallback.select(paramInt);
            } else {
                close();
            }
            appSelectCallback = null;
        }
    }

    @Override
    public String readField(String paramString) {
        String str = transaction.getData(paramString);
        if (str == null) {
            str = "";
        }
        return str;
    }

    @Override
    public void importCardConfirmResult(boolean paramBoolean) {
        logDebug("------------------import card confirm result(" + paramBoolean + ")------------------");
        // Any answer resumes with proceed(), whatever the boolean.
        if (cardInfoCallback != null) {
            cardInfoCallback.proceed();
            cardInfoCallback = null;
        }
    }

    @Override
    public void close() {
        logDebug("------------------abort pboc------------------");
        if (transaction != null) {
            boolean bool = transaction.abort();
            logColorText(bool ? TextColor.GREEN : TextColor.RED, "abortPBOC " + (bool ? "success" : "fail!!!"));
            transaction = null;
        }
    }

    @Override
    public void cancel() {
        logDebug("------------------stop check card------------------");
        cardDetector.reset();
    }

    @Override
    public void startProcess(final int paramInt, Bundle paramBundle, ResultListener paramHandler) {
        if (paramHandler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        logDebug("------------------start pboc------------------");
        logDebug("transType = " + paramInt + ", intent = " + paramBundle);
        resultListener = paramHandler;
        final int i2 = paramBundle.getInt("cardType", 0);
        final int i3 = paramBundle.getInt("authAmount");
        boolean bool1 = paramBundle.getBoolean("isSupportQ");
        boolean bool2 = paramBundle.getBoolean("isSupportEC");
        boolean bool3 = paramBundle.getBoolean("isSupportPBOCFirst");
        paramBundle.getBoolean("isSupportSM");
        boolean bool5 = paramBundle.getBoolean("isQPBOCForceOnline");
        String str1 = paramBundle.getString("merchantName");
        String str2 = paramBundle.getString("merchantId");
        String str3 = paramBundle.getString("terminalId");
        transaction = new UnionPayPBOCTransaction();
        transaction.setSupportEc(bool2);
        transaction.setQpbocForceOnline(bool5);
        transaction.setSupportEc(bool2);
        transaction.setPbocFirst(bool3);
        transaction.setCardType(i2);
        transaction.setTransType(paramInt);
        transaction.setAmount(i3);
        transaction.setTransTypeCode(toTransTypeCode(paramInt));
        transaction.setMerchantName(TextUtils.isEmpty(str1) ? defaultMerchantName : str1);
        transaction.setMerchantId(TextUtils.isEmpty(str2) ? defaultMerchantId : str2);
        transaction.setTerminalId(TextUtils.isEmpty(str3) ? defaultTerminalId : str3);
        // 1 when qPBOC is requested by the caller or supported by the transaction
        int qpbocEnabled = !bool1 && !transaction.isQpbocSupported() ? 0 : 1;
        transaction.setListener(this);
        // Only card type 1 with qPBOC enabled takes this branch. Every other case starts the plain
        // transaction with the card type unchanged.
        if ((i2 == 1) && (qpbocEnabled != 0)) {
            if (transaction.getRfFlowType() == 1) {
                // The timer is armed before the RF transaction starts, so a finish callback that
                // stops it always finds rfAction set. In the other order, an early finish would
                // leave the timer to fire a late result 60.
                startRfAction(paramHandler);
                transaction.startRfTransaction();
            } else {
                // Type 12 runs the alternate flow and types 13 and 9 run the simple flow. All
                // other types run the full process, which is flagged before starting.
                if (paramInt == 12) {
                    transaction.startAlternateTransaction();
                } else if ((paramInt == 13) || (paramInt == 9)) {
                    transaction.startSimpleTransaction();
                } else {
                    transaction.setFullProcess(true);
                    transaction.startTransaction(i2);
                }
            }
        } else {
            transaction.startTransaction(i2);
        }
    }

    @Override
    public void startWithTimeout(Bundle paramBundle, int paramInt, final ProcessListener paramProcessListener) {
        if (paramProcessListener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        int k = PbocManager.buildModuleMask(paramBundle.getBoolean("supportMagCard", true), paramBundle.getBoolean("supportICCard", true), paramBundle.getBoolean("supportRFCard", true));
        logDebug("-------------check card timeout(" + paramInt + ")------------");
        cardDetector.startCardRead(k, paramInt, new PbocManager.TimeoutListener() {
            @Override
            public void onModuleData(int param, byte[] data) {
                logColorText(TextColor.GREEN, "-------------onCardPowerUp------------");
                logColorText(TextColor.GREEN, "protocol = " + param + ", atr = " + HexUtil.toHex(data));
                // Power-up data is logged only. The listener is told onCancel.
                paramProcessListener.onCancel();
            }

            @Override
            public void onModuleStatus(int error, String message) {
                logColorText(TextColor.RED, "-------------onRFCardFail------------");
                logDebug("error = " + error + ", message = " + message);
                paramProcessListener.onError(error, message);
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
                Bundle localBundle = new Bundle();
                localBundle.putString("PAN", record.getPan());
                localBundle.putString("TRACK1", record.getTrack1());
                localBundle.putString("TRACK2", record.getTrack2());
                localBundle.putString("TRACK3", record.getTrack3());
                localBundle.putString("SERVICE_CODE", record.getServiceCode());
                localBundle.putString("EXPIRED_DATE", record.getExpiredDate());
                paramProcessListener.onSuccess(localBundle);
            }

            @Override
            public void onTimeout() {
                logColorText(TextColor.RED, "-------------onCheckCardTimeout------------");
                // A detection timeout is reported as onFinish, not as an error.
                paramProcessListener.onFinish();
            }

            @Override
            public void onModuleWarn(int error, String message) {
                logColorText(TextColor.RED, "-------------onICCardFail------------");
                logDebug("error = " + error + ", message = " + message);
                paramProcessListener.onError(error, message);
            }

            @Override
            public void onModuleError(int error, String message) {
                logColorText(TextColor.RED, "-------------onMagCardFail-----------");
                logDebug("error = " + error + ", message = " + message);
                paramProcessListener.onError(error, message);
            }

            @Override
            public void onModuleDriver(Handle card) {
                logColorText(TextColor.GREEN, "-------------onCardActivate------------");
                // The card passed here must be a CardCanceller, or the cast throws. It is kept for the later
                // cancel() calls in startRfAction and stopRfAction.
                activeCard = ((CardCanceller) card);
                paramProcessListener.onStart();
            }
        });
    }

    @Override
    public CandidateAppInfo getCandidateApp() {
        return transaction.getCandidateApp();
    }

    /**
     * If a card was activated during card detection, cancel() is called on it first. A failure there is
     * only printed, and the timer is armed regardless.
     */
    private void startRfAction(final ResultListener paramHandler) {
        Log.d(TAG, "-------------------- startRfAction --------------------");
        if (activeCard != null) {
            try {
                activeCard.cancel();
            } catch (RequestException e2) {
                e2.printStackTrace();
            }
        }
        this.rfAction = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "-------------------- mRfAction --------------------");
                stopRfAction(true);
                Bundle localBundle = new Bundle();
                localBundle.putInt("PBOC_RESULT", 60);
                localBundle.putString("PBOC_ERROR", "交易失败，挥卡失败");
                // Reports through the listener captured at start, not through the resultListener
                // field.
                paramHandler.onData(60, localBundle);
            }
        };
        // After 1000 ms on the main looper, result 60 is reported unless stopRfAction removes this
        // runnable first. onTransactionFinish and both PIN prompts do that.
        handler.postDelayed(this.rfAction, 1000L);
    }

    // Two-digit code handed to the transaction for each transaction type
    private static String toTransTypeCode(int transType) {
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
        // Unlisted types fall back to "00", the same code as type 7.
        return "00";
    }
}
