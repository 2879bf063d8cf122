/*
 * Holds the outcome of a card payment as a Parcelable: a success flag, a message, transaction
 * details kept as strings, and an optional PrintInfo for the receipt. writeToParcel and the Parcel
 * constructor mirror each other. They handle sixteen leading values in a fixed order, then the
 * PrintInfo as a Serializable, so a new field must be added at the same position in both. The
 * class is also Serializable, and that only works while PrintInfo stays Serializable.
 */
package com.youzan.pay.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class PayResult implements Parcelable, Serializable {
    /**
     * The only field that goes into the Parcel as a byte. All the others except printInfo are
     * strings, including amount, fee and balance.
     */
    private boolean isSuccess;
    private String message;
    private String terminateId;//终端号
    private String merchantId;//商户号
    private String date;//日期
    private String balance;//余额
    private String cardNumber;//卡号
    private String name;
    private String amount;//交易金额
    private String bankName;//发卡行
    private String bankId;//发卡行标志代码
    private String orderId;//订单号
    private String reference;//参考号
    private String voucher;//凭证号
    private String fee;//手续费
    private String cardType;

    /**
     * Written and read with Java serialization rather than as a Parcelable, so PrintInfo must
     * remain Serializable. A null value is written as null and comes back as null.
     */
    private PrintInfo printInfo;

    /**
     * Both Parcelable hooks just delegate to the helper methods declared above them.
     */
    public static final Parcelable.Creator<PayResult> CREATOR = new Parcelable.Creator<PayResult>() {
        public PayResult readResult(Parcel parcel) {
            return new PayResult(parcel);
        }

        public PayResult[] newResultArray(int size) {
            return new PayResult[size];
        }

        @Override
        public PayResult createFromParcel(Parcel parcel) {
            return this.readResult(parcel);
        }

        @Override
        public PayResult[] newArray(int size) {
            return this.newResultArray(size);
        }
    };

    public PayResult() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the flag byte, then fifteen strings from
     * message to cardType, then the print info.
     */
    protected PayResult(Parcel in) {
        // Any nonzero byte counts as success. writeToParcel only ever writes 1 or 0.
        this.isSuccess = in.readByte() != 0;
        this.message = in.readString();
        this.terminateId = in.readString();
        this.merchantId = in.readString();
        this.date = in.readString();
        this.balance = in.readString();
        this.cardNumber = in.readString();
        this.name = in.readString();
        this.amount = in.readString();
        this.bankName = in.readString();
        this.bankId= in.readString();
        this.orderId = in.readString();
        this.reference = in.readString();
        this.voucher = in.readString();
        this.fee = in.readString();
        this.cardType = in.readString();
        // The cast throws ClassCastException if the serialized object read back is not a
        // PrintInfo.
        this.printInfo = (PrintInfo) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getDate() {
        return date;
    }

    public String getFee() {
        return fee;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public PrintInfo getPrintInfo() {
        return printInfo;
    }

    public String getReference() {
        return reference;
    }

    public String getTerminateId() {
        return terminateId;
    }

    public String getVoucher() {
        return voucher;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrintInfo(PrintInfo printInfo) {
        this.printInfo = printInfo;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTerminateId(String terminateId) {
        this.terminateId = terminateId;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    /**
     * The flag is stored as a single byte, 1 or 0. Every value below must keep its position to
     * match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeString(this.terminateId);
        dest.writeString(this.merchantId);
        dest.writeString(this.date);
        dest.writeString(this.balance);
        dest.writeString(this.cardNumber);
        dest.writeString(this.name);
        dest.writeString(this.amount);
        dest.writeString(this.bankName);
        dest.writeString(this.bankId);
        dest.writeString(this.orderId);
        dest.writeString(this.reference);
        dest.writeString(this.voucher);
        dest.writeString(this.fee);
        dest.writeString(this.cardType);
        // Serializes the whole nested object. It must stay the last value, because the constructor
        // reads it last.
        dest.writeSerializable(this.printInfo);
    }
}
