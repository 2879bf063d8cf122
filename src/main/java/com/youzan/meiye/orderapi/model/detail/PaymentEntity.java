/*
 * Describes one payment record of an order: flow numbers, source, channel, way and amounts, mapped
 * from JSON by Gson. It travels between Android components as a Parcelable. OrderDetailEntity
 * holds one as payment and a list as payments, and its getChange checks stage against 0 and reads
 * receivePay.
 */
package com.youzan.meiye.orderapi.model.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PaymentEntity implements Parcelable {
    public static final Parcelable.Creator<PaymentEntity> CREATOR = new Parcelable.Creator<PaymentEntity>() {
        @Override
        public PaymentEntity[] newArray(int size) {
            return new PaymentEntity[size];
        }

        @Override
        public PaymentEntity createFromParcel(Parcel source) {
            return new PaymentEntity(source);
        }
    };

    @SerializedName("stage")
    public int stage;

    @SerializedName("flowNo")
    public String flowNo;

    @SerializedName("fromSource")
    public String fromSource;

    @SerializedName("payWay")
    public String payWay;

    @SerializedName("amount")
    public long amount;

    @SerializedName("outFlowNo")
    public String outFlowNo;

    /**
     * The amount received. When stage is nonzero, OrderDetailEntity.getChange subtracts the
     * order's realPay from it.
     */
    @SerializedName("receivePay")
    public long receivePay;

    @SerializedName("channelType")
    public int channelType;

    @SerializedName("channelName")
    public String channelName;

    public PaymentEntity() {
    }

    /**
     * Fields are read in declaration order, which must stay equal to the order in writeToParcel.
     */
    protected PaymentEntity(Parcel in) {
        this.stage = in.readInt();
        this.flowNo = in.readString();
        this.fromSource = in.readString();
        this.payWay = in.readString();
        this.amount = in.readLong();
        this.outFlowNo = in.readString();
        this.receivePay = in.readLong();
        this.channelType = in.readInt();
        this.channelName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.stage);
        dest.writeString(this.flowNo);
        dest.writeString(this.fromSource);
        dest.writeString(this.payWay);
        dest.writeLong(this.amount);
        dest.writeString(this.outFlowNo);
        dest.writeLong(this.receivePay);
        dest.writeInt(this.channelType);
        dest.writeString(this.channelName);
    }
}
