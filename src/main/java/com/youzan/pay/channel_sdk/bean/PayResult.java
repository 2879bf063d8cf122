/*
 * Carries a sale's outcome back to the caller as a Parcelable: thirteen values are written in a
 * fixed order and read back in that order, with the nested PrintInfo going through Java
 * serialization.
 */
package com.youzan.pay.channel_sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a sale, returned to the caller under the extra "result".
 */
public class PayResult implements Parcelable {
    private String retCode;
    private String retMsg;
    private String orderNum;
    private String traceNo;
    /**
     * A double, unlike PayRequest's int amount; writeDouble and readDouble keep its exact bits.
     */
    private double amount;
    private String cardNo;
    private String cardName;
    private String merchantNo;
    private String tradeTime;
    private String referenceNo;
    private String terminalId;
    private String additionalData;
    /**
     * Serializable rather than Parcelable, so it is written with writeSerializable; a null
     * printInfo is allowed and reads back as null.
     */
    private PrintInfo printInfo;

    public PayResult() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; any change to one method needs the same
     * change to the other, or every later field comes back shifted or fails to read.
     */
    protected PayResult(Parcel in) {
        retCode = in.readString();
        retMsg = in.readString();
        orderNum = in.readString();
        traceNo = in.readString();
        amount = in.readDouble();
        cardNo = in.readString();
        cardName = in.readString();
        merchantNo = in.readString();
        tradeTime = in.readString();
        referenceNo = in.readString();
        terminalId = in.readString();
        additionalData = in.readString();
        // readSerializable returns a newly deserialized PrintInfo, not the sender's instance, and
        // the result is cast back to PrintInfo.
        printInfo = (PrintInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields are parceled as null.
        dest.writeString(retCode);
        dest.writeString(retMsg);
        dest.writeString(orderNum);
        dest.writeString(traceNo);
        dest.writeDouble(amount);
        dest.writeString(cardNo);
        dest.writeString(cardName);
        dest.writeString(merchantNo);
        dest.writeString(tradeTime);
        dest.writeString(referenceNo);
        dest.writeString(terminalId);
        dest.writeString(additionalData);
        dest.writeSerializable(printInfo);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Looked up by name when the result extra is rebuilt from a Parcel.
     */
    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public void setPrintInfo(PrintInfo printInfo) {
        this.printInfo = printInfo;
    }
}
