/*
 * Flat set of slip values, filled through setters only and with no getters; implementing
 * Serializable lets PayResult pass the whole object inside its Parcel through writeSerializable
 * and readSerializable.
 */
package com.youzan.pay.channel_sdk.bean;

import java.io.Serializable;

/**
 * What the sale slip prints, kept with the PayResult.
 */
public class PrintInfo implements Serializable {
    /**
     * All fields take part in default Java serialization, so adding, removing or retyping one
     * changes the serialized form, and the writing and reading sides must use the same class.
     */
    private String issuerName;
    private String cardNo;
    private String expiredDate;
    private String merchantName;
    /**
     * The amount is text here, unlike the double in PayResult, so any formatting is up to whoever
     * fills it.
     */
    private String amount;
    private String batchNo;
    private String cardType;
    private String transType;
    private String voucherNo;
    private String transTime;
    private String authCode;
    private String trxSeqNo;
    private String remark;
    /**
     * The only boolean; when never set it serializes as false.
     */
    private boolean sign;
    private String aid;
    private String tvr;
    private String tsi;
    private String atc;
    private String arqc;
    private String appLabel;
    private String cardIssuer;
    private String cardSerial;

    /**
     * Each setter stores its argument as given, with no checks, so null and empty strings are kept
     * as they are.
     */
    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setTrxSeqNo(String trxSeqNo) {
        this.trxSeqNo = trxSeqNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setTvr(String tvr) {
        this.tvr = tvr;
    }

    public void setTsi(String tsi) {
        this.tsi = tsi;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setCardIssuer(String cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }
}
