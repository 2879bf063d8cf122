/*
 * Collects the options for a card read and flattens them into an Android Bundle under fixed string
 * keys. The constructor sets the card type and merchant identity, the chainable enableQ and
 * setQpbocForceOnline adjust two flags, and toBundle is called last to produce the parameters.
 */
package com.britetra.huiyuanbao.pay.Bean;

import android.os.Bundle;

public class CardReadParams {
    /**
     * 设置接口支持的卡类型
     */
    private int cardType;
    /**
     * 授权金额
     */
    private int authAmount;
    /**
     * 是否支持读取国密算法的银行卡
     */
    private boolean supportSM;
    /**
     * 是否支持 QuickPass 小额
     */
    private boolean supportQ;
    /**
     * 是否支持IC小额流程
     */
    private boolean supportEC;
    /**
     * 是否优先使用PBOC流程读取IC卡
     */
    private boolean supportPbocFirst;
    /**
     * QuickPass是否强制联机交易
     */
    private boolean qpbocForceOnline;
    /**
     * 终端号
     */
    private String terminalId;
    /**
     * 商户号
     */
    private String merchantId;
    /**
     * 商户名字
     */
    private String merchantName;

    /**
     * @param cardType     业务卡类型
     * @param terminalId   终端号
     * @param merchantId   商户号
     * @param merchantName 商户名字
     */
    public CardReadParams(int cardType, String terminalId, String merchantId, String merchantName) {
        this.cardType = cardType;
        // The authorised amount is always 0 for objects built here, since no method changes it
        // after construction.
        this.authAmount = 0;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.merchantName = merchantName;
    }

    /**
     * Returns this object so calls can be chained, e.g. new
     * CardReadParams(...).enableQ().setQpbocForceOnline(true).
     */
    public CardReadParams enableQ() {
        this.supportQ = true;
        return this;
    }

    public CardReadParams setQpbocForceOnline(boolean force) {
        this.qpbocForceOnline = force;
        return this;
    }

    /**
     * Builds a new Bundle on each call, so later changes to this object don't reach bundles
     * already handed out; the SM, EC and PBOC-first flags go in with their default false, as no
     * method here sets them.
     */
    public Bundle toBundle() {
        Bundle params = new Bundle();
        // These key strings, not the field names, are what a reader of the bundle sees; renaming a
        // field changes nothing sent, but changing a key does.
        params.putInt("cardType", this.cardType);
        params.putInt("authAmount", this.authAmount);
        params.putBoolean("isSupportEC", this.supportEC);
        params.putBoolean("isSupportQ", this.supportQ);
        params.putBoolean("isSupportPBOCFirst", this.supportPbocFirst);
        params.putBoolean("isSupportSM", this.supportSM);
        params.putBoolean("isQPBOCForceOnline", this.qpbocForceOnline);
        params.putString("merchantName", this.merchantName);
        params.putString("merchantId", this.merchantId);
        params.putString("terminalId", this.terminalId);
        return params;
    }
}
