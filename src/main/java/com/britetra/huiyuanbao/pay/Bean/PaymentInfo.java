/*
 * Mutable holder for one card transaction: amount and currency, card data (number, holder, PIN,
 * track 2 and 3, expiry, sequence number, brand, issuer, type), terminal and merchant numbers,
 * time, date, serialNo, authCode, batchNo, referenceNo, stan and the raw strings field55 to
 * field60. Every accessor only stores or returns a value with no checks or conversion, so all
 * fields except cardChecked are null until set and keep whatever format the caller supplies.
 */
package com.britetra.huiyuanbao.pay.Bean;

public class PaymentInfo {
    //交易金额
    private String amount;
    //金额货币名
    private String currency;
    //卡号
    private String cardNo;
    //卡持有者名称
    private String cardHolder;
    //密码
    private String pin;
    //卡2磁道数据
    private String track2;
    //卡3磁道数据
    private String track3;
    //卡有效期
    private String expiry;
    //卡序列号
    private String cardSeq;
    //备注
    private String remark;
    //签名
    private String sign;
    //终端编号
    private String terminalNo;
    //商户编号
    private String merchantNo;
    //交易时间
    private String time;
    //交易日期
    private String date;
    private String serialNo;
    private String authCode;
    private String batchNo;
    private String referenceNo;
    //交易类型
    private String txnType;
    //卡类型
    private GetCardType cardType;
    //是否已检卡
    private boolean cardChecked;
    //卡的品牌
    private String cardBrand;
    //发卡行
    private String issuer;
    //交易吐单流水号
    private String stan;
    /**
     * field55 to field60 are opaque strings here; this class neither parses nor checks their
     * content.
     */
    private String field55;
    private String field56;
    private String field57;
    private String field58;
    private String field59;
    private String field60;

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    /**
     * Writes the field read by getBatchNo; the setter name ends in Value, so a search for
     * setBatchNo will not find it.
     */
    public void setBatchNoValue(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    /**
     * Writes the field read by getReferenceNo; like setBatchNoValue, its name ends in Value rather
     * than following the plain setter pattern.
     */
    public void setReferenceNoValue(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Stores the reference as given; passing null clears it, and getCardType then returns null.
     */
    public void setCardType(GetCardType cardType) {
        this.cardType = cardType;
    }

    public void setField59(String field59) {
        this.field59 = field59;
    }

    /**
     * cardChecked starts false and changes only through this setter, so isCardChecked reports
     * false for a new object.
     */
    public void setCardChecked(boolean cardChecked) {
        this.cardChecked = cardChecked;
    }

    public boolean isCardChecked() {
        return cardChecked;
    }

    public String getField59() {
        return field59;
    }

    public void setField60(String field60) {
        this.field60 = field60;
    }

    public String getField60() {
        return field60;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public GetCardType getCardType() {
        return cardType;
    }

    /**
     * sign is only stored; nothing here computes or verifies it from the other fields.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRemark() {
        return remark;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getSign() {
        return sign;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardSeq(String cardSeq) {
        this.cardSeq = cardSeq;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    public String getCardSeq() {
        return cardSeq;
    }

    public void setField56(String field56) {
        this.field56 = field56;
    }

    public String getField55() {
        return field55;
    }

    public void setField57(String field57) {
        this.field57 = field57;
    }

    public String getField56() {
        return field56;
    }

    public void setField58(String field58) {
        this.field58 = field58;
    }

    public String getField57() {
        return field57;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getField58() {
        return field58;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getTime() {
        return time;
    }

    /**
     * date and time are stored separately and never combined or compared, so nothing here keeps
     * them consistent with each other.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getStan() {
        return stan;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getDate() {
        return date;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    /**
     * The amount is a string with no parsing, so its unit and format (e.g. "100" versus "1.00")
     * are fixed only by the code that sets and reads it.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The PIN is kept as a plain string with no masking, and getPin returns exactly the value
     * passed here.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCardNo() {
        return cardNo;
    }

    /**
     * Track data is stored as given; no separator or length checks are made.
     */
    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getPin() {
        return pin;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
