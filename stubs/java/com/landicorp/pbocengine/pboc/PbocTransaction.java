/*
 * Stand-in: the face of the Landi EMV (PBOC / qPBOC) level-2 kernel, vendor code no registry
 * serves. Holds the transaction settings PBOCEngineImpl sets and the callback types it answers;
 * UnionPayPBOCTransaction runs the flow against a test card.
 */
package com.landicorp.pbocengine.pboc;

import com.landicorp.android.eptapi.emv.data.CandidateAppInfo;

import java.util.List;

/**
 * Setters only store values in protected fields, with no checks, for a subclass's start methods to
 * read. The subclass calls the listener without a null check, so setListener must come before any
 * start method. The callback objects handed to the listener carry the caller's answer back into
 * the flow.
 */
public abstract class PbocTransaction {

    public interface TransactionListener {
        void onTransactionFinish(int result, String message);

        void onSelectApplication(List<CandidateAppInfo> apps, AppSelectCallback callback);

        void confirmCertInfo(String infoName, String info, CertConfirmCallback callback);

        void onActionAnalysisResult(int acResult, String field55);

        void requireAmount(AmountCallback callback);

        void confirmCardInfo(String cardNo, String cardSn, String expiredDate, CardInfoCallback callback);

        void cardHolderValidateOnlinePin(PinCallback callback);

        void cardHolderValidateOfflinePin(int count, PinCallback callback);
    }

    public interface AppSelectCallback {
        void select(int index);
    }

    public interface CertConfirmCallback {
        void confirm();

        void reject();

        void abort();
    }

    public interface AmountCallback {
        void onAmountReady();
    }

    public interface PinCallback {
        void onPinInput(byte[] pin);

        void onPinCancel();
    }

    public interface CardInfoCallback {
        void proceed();
    }

    protected TransactionListener listener;
    protected int amount;
    protected boolean supportEc;
    protected boolean qpbocForceOnline;
    protected boolean pbocFirst;
    protected boolean fullProcess;
    protected int cardType;
    protected int transType;
    protected String transTypeCode;
    protected String merchantName;
    protected String merchantId;
    protected String terminalId;

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setSupportEc(boolean supportEc) {
        this.supportEc = supportEc;
    }

    public void setQpbocForceOnline(boolean qpbocForceOnline) {
        this.qpbocForceOnline = qpbocForceOnline;
    }

    public void setPbocFirst(boolean pbocFirst) {
        this.pbocFirst = pbocFirst;
    }

    public void setFullProcess(boolean fullProcess) {
        this.fullProcess = fullProcess;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setTransTypeCode(String transTypeCode) {
        this.transTypeCode = transTypeCode;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public abstract boolean isRunning();

    public abstract boolean abort();

    public abstract String getData(String name);

    public abstract String getCardOrg();

    public abstract String getResultTlv();

    public abstract String getReversalTlv();

    public abstract String getArqcTlv();

    public abstract boolean isQpbocSupported();

    public abstract int getRfFlowType();

    public abstract void startTransaction(int cardType);

    public abstract void startRfTransaction();

    public abstract void startAlternateTransaction();

    public abstract void startSimpleTransaction();

    public abstract CandidateAppInfo getCandidateApp();
}
