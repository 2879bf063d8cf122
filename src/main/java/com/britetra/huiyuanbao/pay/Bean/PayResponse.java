/*
 * Holds the fields of a payment reply as public strings; setField copies one named value into the
 * matching field, so the object can be filled one tag at a time.
 */
package com.britetra.huiyuanbao.pay.Bean;

public class PayResponse {
    /**
     * 返回码
     */
    public String retCode;
    /**
     * 商户编号
     */
    public String merchantId;
    /**
     * 终端号
     */
    public String termNo;
    /**
     * 设备终端编号
     */
    public String termSerNo;
    /**
     * 交易金额
     */
    public String tradeMoney;
    /**
     * 交易号
     */
    public String transactionId;
    /**
     * 支付时间
     */
    public String payTime;
    /**
     * 银行卡号
     */
    public String bankNo;
    /**
     * 平台的手续费
     */
    public String platfromPoundage;
    /**
     * 签名
     */
    public String sign;
    /**
     * 信息描述
     */
    public String retMsg;
    /**
     * 随机字符串
     */
    public String randStr;
    /**
     * 银行卡类型
     */
    public String bankType;
    /**
     * 发卡行
     */
    public String cardIssuer;

    /**
     * Tags must match the field names exactly, including case and the spelling platfromPoundage;
     * any other tag is ignored without error. A null tag makes the String switch throw
     * NullPointerException. A repeated tag overwrites the earlier value, e.g. setField("retCode",
     * "00") then setField("retCode", "01") leaves "01".
     */
    public void setField(String tag, String content) {
        switch (tag) {
            case "retCode":
                this.retCode = content;
                break;
            case "retMsg":
                this.retMsg = content;
                break;
            case "transactionId":
                this.transactionId = content;
                break;
            case "termSerNo":
                this.termSerNo = content;
                break;
            case "tradeMoney":
                this.tradeMoney = content;
                break;
            case "bankNo":
                this.bankNo = content;
                break;
            case "bankType":
                this.bankType = content;
                break;
            case "cardIssuer":
                this.cardIssuer = content;
                break;
            case "payTime":
                this.payTime = content;
                break;
            case "platfromPoundage":
                this.platfromPoundage = content;
                break;
            case "sign":
                this.sign = content;
                break;
            case "termNo":
                this.termNo = content;
                break;
            case "merchantId":
                this.merchantId = content;
                break;
            case "randStr":
                this.randStr = content;
                break;
            default:
                break;
        }
    }
}
