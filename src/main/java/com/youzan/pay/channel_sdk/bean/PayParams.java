package com.youzan.pay.channel_sdk.bean;

import java.util.Date;

/**
 * What one sale sends. CardTransaction fills it under its own names (amount, orderNo, pin,
 * expiredDate, cardSerialNo) and PosPaymentThread reads the same values under the message's names
 * (tradeMoney, transactionId, pinBlock, expireDate, cardSeqNo). Terminal and merchant numbers come
 * from the terminal settings when the channel type is set.
 */
public class PayParams {
    private ChannelType channelType;
    private String transTime;
    private String pinBlock;
    private GetCardType cardType;
    private String tradeMoney;
    private String transactionId;
    private String cardSerial;
    private String cardIssuer;
    private boolean hasPin;
    private boolean swipeCard;
    private String expireDate;
    private String cardSeqNo;
    private String track2;
    private String track3;
    private String cardNo;
    private Date transDate;
    private String icData;
    private String termNo;
    private String merchantId;
    private String operatorNo = "";

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setTerminal(String termNo, String merchantId) {
        this.termNo = termNo;
        this.merchantId = merchantId;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setPin(String pin) {
        this.pinBlock = pin;
    }

    public void setCardType(GetCardType cardType) {
        this.cardType = cardType;
    }

    public void setAmount(String amount) {
        this.tradeMoney = amount;
    }

    public void setOrderNo(String orderNo) {
        this.transactionId = orderNo;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public void setCardIssuer(String cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    public void setHasPin(boolean hasPin) {
        this.hasPin = hasPin;
    }

    public void setSwipeCard(boolean swipeCard) {
        this.swipeCard = swipeCard;
    }

    public void setExpiredDate(String expiredDate) {
        this.expireDate = expiredDate;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSeqNo = cardSerialNo;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setTransDate(Date transDate) {
        this.transDate = transDate;
    }

    public void setIcData(String icData) {
        this.icData = icData;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTermNo() {
        return termNo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getCardSeqNo() {
        return cardSeqNo;
    }

    public String getIcData() {
        return icData;
    }

    /**
     * The way the card was read (a GetCardType name), which picks field 22.
     */
    public String getEntryMode() {
        return cardType == null ? null : cardType.name();
    }

    /**
     * "06" when a PIN was captured (fields 22 and 26), else null.
     */
    public String getConditionCode() {
        return hasPin ? "06" : null;
    }

    /**
     * Field 60 carries the batch in the builders; none is kept on the terminal.
     */
    public String getBatchNo() {
        return null;
    }

    /**
     * Field 11 (trace number) is the sale's time of day, HHmmss.
     */
    public String getTraceNo() {
        return transTime;
    }

    /**
     * The store/operator number (field 46 or 61); the terminal keeps none, so it is empty.
     */
    public String getOperatorNo() {
        return operatorNo;
    }
}
