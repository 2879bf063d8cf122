/*
 * Holds every value printed on a card payment receipt, all as strings plus one flag. It is
 * Serializable, so it can travel inside PayResult's Parcel. PrinterHelper.printReceipt reads it
 * only through the getters and builds the receipt lines from it. Nothing here validates or formats
 * values: masking, amount formatting and the choice of optional lines all happen at print time.
 */
package com.youzan.pay.sdk.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class PrintInfo implements Serializable {
    private String merchantName;
    private String merchantId;
    private String terminateId;
    /**
     * Printed with everything but the first six and last four characters replaced by nine
     * asterisks when longer than ten characters. Shorter values print as they are.
     */
    private String cardNumber;
    /**
     * PrinterHelper compares this with SWIPE_CARD and IC_CARD to choose the /S or /I card number
     * suffix, and any other value, null included, gets /C. Every value except SWIPE_CARD also
     * makes the ARQC, AID, TVR, TSI, ATC and PAN SN lines print.
     */
    private String cardType;
    private String issuingBank;
    private String quiringBank;
    //交易类型
    private String transType;
    /**
     * Read by PrinterHelper as hundredths: commas are stripped and the value is divided by 100, so
     * 1,234 prints as 12.34. A null, empty or non-numeric value prints as 0.00.
     */
    private String amount;
    //凭证号
    private String voucher;
    //批次号
    private String batchNo;
    /**
     * The authorization code line is left off the receipt when this is null or empty.
     */
    private String authCode;
    private String tranTime;
    private String reference;
    /**
     * Like authCode, this line is omitted from the receipt when the value is null or empty.
     */
    private String expireDate;
    /**
     * This and the chip fields after it print only when cardType is not SWIPE_CARD.
     */
    private String arqcData;
    private String aidData;
    private String tvrData;
    private String tsiData;
    private String atcData;
    private String panSn;
    //操作员号
    private String tellerNumber;
    /**
     * Stored here, but PrinterHelper reads neither this nor orderId.
     */
    private String merchantOrderId;
    /**
     * 订单号
     */
    private String orderId;
    /**
     * 是否是查询
     */
    private boolean isLastQuery;

    public String getAidData() {
        return aidData;
    }

    public String getAmount() {
        return amount;
    }

    public String getArqcData() {
        return arqcData;
    }

    public String getAtcData() {
        return atcData;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPanSn() {
        return panSn;
    }

    public String getQuiringBank() {
        return quiringBank;
    }

    public String getReference() {
        return reference;
    }

    public String getTellerNumber() {
        return tellerNumber;
    }

    public String getTerminateId() {
        return terminateId;
    }

    public String getTranTime() {
        return tranTime;
    }

    public String getTransType() {
        return transType;
    }

    public String getTsiData() {
        return tsiData;
    }

    public String getTvrData() {
        return tvrData;
    }

    public String getVoucher() {
        return voucher;
    }

    /**
     * When true, PrinterHelper adds a reprint line above the cardholder confirmation text on both
     * copies.
     */
    public boolean isLastQuery() {
        return isLastQuery;
    }

    public void setAidData(String aidData) {
        this.aidData = aidData;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setArqcData(String arqcData) {
        this.arqcData = arqcData;
    }

    public void setAtcData(String atcData) {
        this.atcData = atcData;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    public void setLastQuery(boolean lastQuery) {
        isLastQuery = lastQuery;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPanSn(String panSn) {
        this.panSn = panSn;
    }

    public void setQuiringBank(String quiringBank) {
        this.quiringBank = quiringBank;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTellerNumber(String tellerNumber) {
        this.tellerNumber = tellerNumber;
    }

    public void setTerminateId(String terminateId) {
        this.terminateId = terminateId;
    }

    public void setTranTime(String tranTime) {
        this.tranTime = tranTime;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setTsiData(String tsiData) {
        this.tsiData = tsiData;
    }

    public void setTvrData(String tvrData) {
        this.tvrData = tvrData;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
