/*
 * Parcelable record of a payment query result, built by Gson from JSON whose keys match the 24
 * field names one for one. The record crosses process or component boundaries through a Parcel.
 * The Parcel constructor and writeToParcel handle the fields in declaration order: strings with
 * readString/writeString, ints with readInt/writeInt and amount as a long. @Keep preserves the
 * names that Gson matches by reflection.
 */
package com.youzan.meiye.common.model.pay;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SunMiQueryResult implements Parcelable {
    @SerializedName("transDate") public String transDate;
    @SerializedName("paymentType") public int paymentType;
    @SerializedName("terminalId") public String terminalId;
    @SerializedName("transId") public String transId;
    @SerializedName("amount") public long amount;
    @SerializedName("qrOrderNo") public String qrOrderNo;
    @SerializedName("batchNo") public String batchNo;
    @SerializedName("merchantName") public String merchantName;
    @SerializedName("answerCode") public String answerCode;
    @SerializedName("voucherNo") public String voucherNo;
    @SerializedName("transTime") public String transTime;
    @SerializedName("resultCode") public int resultCode;
    @SerializedName("qrCodeTransactionState") public int qrCodeTransactionState;
    @SerializedName("cardType") public String cardType;
    @SerializedName("transactionType") public int transactionType;
    @SerializedName("qrCodeScanModel") public int qrCodeScanModel;
    @SerializedName("referenceNo") public String referenceNo;
    @SerializedName("transType") public int transType;
    @SerializedName("merchantId") public String merchantId;
    @SerializedName("authNo") public String authNo;
    @SerializedName("accountType") public String accountType;
    @SerializedName("cardNo") public String cardNo;
    @SerializedName("issue") public String issue;
    @SerializedName("transactionPlatform") public int transactionPlatform;

    /**
     * Gson uses this no-argument constructor when it builds instances from JSON.
     */
    public SunMiQueryResult() {
    }

    /**
     * Parcel data carries no field names, so each read must match writeToParcel in position and
     * type. Reading amount with readInt instead of readLong, for example, would shift every later
     * field onto the wrong bytes.
     */
    protected SunMiQueryResult(Parcel in) {
        transDate = in.readString();
        paymentType = in.readInt();
        terminalId = in.readString();
        transId = in.readString();
        amount = in.readLong();
        qrOrderNo = in.readString();
        batchNo = in.readString();
        merchantName = in.readString();
        answerCode = in.readString();
        voucherNo = in.readString();
        transTime = in.readString();
        resultCode = in.readInt();
        qrCodeTransactionState = in.readInt();
        cardType = in.readString();
        transactionType = in.readInt();
        qrCodeScanModel = in.readInt();
        referenceNo = in.readString();
        transType = in.readInt();
        merchantId = in.readString();
        authNo = in.readString();
        accountType = in.readString();
        cardNo = in.readString();
        issue = in.readString();
        transactionPlatform = in.readInt();
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transDate);
        dest.writeInt(paymentType);
        dest.writeString(terminalId);
        dest.writeString(transId);
        dest.writeLong(amount);
        dest.writeString(qrOrderNo);
        dest.writeString(batchNo);
        dest.writeString(merchantName);
        dest.writeString(answerCode);
        dest.writeString(voucherNo);
        dest.writeString(transTime);
        dest.writeInt(resultCode);
        dest.writeInt(qrCodeTransactionState);
        dest.writeString(cardType);
        dest.writeInt(transactionType);
        dest.writeInt(qrCodeScanModel);
        dest.writeString(referenceNo);
        dest.writeInt(transType);
        dest.writeString(merchantId);
        dest.writeString(authNo);
        dest.writeString(accountType);
        dest.writeString(cardNo);
        dest.writeString(issue);
        dest.writeInt(transactionPlatform);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances; newArray
     * supplies typed arrays when a Parcel holds several results.
     */
    public static final Creator<SunMiQueryResult> CREATOR = new Creator<SunMiQueryResult>() {
        @Override
        public SunMiQueryResult createFromParcel(Parcel in) {
            return new SunMiQueryResult(in);
        }

        @Override
        public SunMiQueryResult[] newArray(int size) {
            return new SunMiQueryResult[size];
        }
    };
}
