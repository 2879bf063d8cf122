/*
 * Plain holder for the merchant name, terminal number, merchant number, batch number and remark,
 * all kept as strings exactly as set and null until set.
 */
package com.britetra.huiyuanbao.pay.Bean;

/**
 * No setter checks or trims its input, so formatting such as zero-padding of numbers is left to
 * the caller.
 */
public class MerchantInfo {
    //商户名称
    private String merchantName;
    //终端编号
    private String terminalNo;
    //商户编号
    private String merchantNo;
    //批次号
    private String batchNo;
    //备注
    private String remark;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
