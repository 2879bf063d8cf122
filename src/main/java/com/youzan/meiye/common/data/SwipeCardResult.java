/*
 * Gson-serialized record of one card-swipe payment or recharge, keyed by its order number, with
 * reference numbers, a message and an upload flag. @Keep preserves the field names that
 * SwipeCardHistory writes as JSON keys.
 */
package com.youzan.meiye.common.data;

import android.support.annotation.Keep;

@Keep
public class SwipeCardResult {
    private boolean isRecharge = false;//判断是否为充值
    private boolean isSuccess = false;//判断支付或充值是否成功
    private String orderNo;
    /**
     * False entries are the ones SwipeCardHistory.getNotUploaded returns.
     */
    private boolean isUpload = false;
    private String assetDetailNo;
    private String referenceNo;
    /**
     * Defaults to construction time in milliseconds; Gson overwrites it with the stored value when
     * parsing through the default constructor.
     */
    private long createTime = System.currentTimeMillis();
    private String message;

    private String voucherNo;

    public static final int PAY_SUCCESS = 30;
    public static final int PAY_FAIL = 98;

    /**
     * Derived only from the success flag, recharge or not: true gives 30, false gives 98.
     */
    public int getPayStatus() {
        return isSuccess ? PAY_SUCCESS : PAY_FAIL;
    }

    public String getAssetDetailNo() {
        return assetDetailNo;
    }

    public void setAssetDetailNo(String assetDetailNo) {
        this.assetDetailNo = assetDetailNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isRecharge() {
        return isRecharge;
    }

    public void setRecharge(boolean isRecharge) {
        this.isRecharge = isRecharge;
    }

}
