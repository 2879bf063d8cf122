/*
 * Result of a payment, read by Gson and Parcelable so it can be passed between Android components.
 * Completion is judged only by payStatus equal to 30. The Parcel read order must mirror
 * writeToParcel, which puts the two status ints first and then assetDetailNo, channelType and
 * channelName. This order differs from the order the fields are declared in.
 */
package com.youzan.meiye.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderPayResult implements Parcelable{

    /**
     * 支付状态
     */
    public static final int ORDER_PAY_WAY_STATUS_COMPLETE = 30;

    @SerializedName("channelType")
    public int channelType;
    @SerializedName("payStatus")
    public int payStatus;
    @SerializedName("rechargeStatus")
    public int rechargeStatus;
    @SerializedName("assetDetailNo")
    public String assetDetailNo;
    @SerializedName("channelName")
    public String channelName;

    /**
     * Sets only channelType; every other field keeps its default (0 or null) until it is assigned.
     */
    public OrderPayResult(int channelType) {
        this.channelType = channelType;
    }

    /**
     * Reads in writeToParcel's order, not in the order the fields are declared.
     */
    protected OrderPayResult(Parcel in) {
        payStatus = in.readInt();
        rechargeStatus = in.readInt();
        assetDetailNo = in.readString();
        channelType = in.readInt();
        channelName = in.readString();
    }

    public static final Parcelable.Creator<OrderPayResult> CREATOR = new Parcelable.Creator<OrderPayResult>() {
        @Override
        public OrderPayResult createFromParcel(Parcel source) {
            return new OrderPayResult(source);
        }

        @Override
        public OrderPayResult[] newArray(int size) {
            return new OrderPayResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.payStatus);
        dest.writeInt(this.rechargeStatus);
        dest.writeString(this.assetDetailNo);
        dest.writeInt(this.channelType);
        dest.writeString(this.channelName);
    }


    public boolean isStatusFail() {
        return false;
    }

    /**
     * True only when payStatus is 30; the default 0 is not complete.
     */
    public boolean isStatusComplete() {
        return payStatus == ORDER_PAY_WAY_STATUS_COMPLETE;
    }
}
