/*
 * Payment input that travels two ways. Gson uses the @SerializedName keys, so realPayMoney is sent
 * as receivePay and bankAccountType as channelType. The Parcelable implementation lets the object
 * pass between Android components.
 */
package com.youzan.meiye.payapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PayInputEntity implements Parcelable {
    /**
     * The JSON key strings set the wire format. Renaming a Java field leaves the JSON unchanged,
     * but editing a key string changes it.
     */
    @SerializedName("orderNo")
    public String orderNo;
    @SerializedName("receivePay")
    public long realPayMoney;
    @SerializedName("channelType")
    public int bankAccountType;
    @SerializedName("payCode")
    public String payCode;

    public PayInputEntity() {

    }

    /**
     * The Parcel order is orderNo, bankAccountType, payCode, realPayMoney, which differs from the
     * field declarations. It has to mirror writeToParcel, not the field list.
     */
    protected PayInputEntity(Parcel in) {
        orderNo = in.readString();
        bankAccountType = in.readInt();
        payCode = in.readString();
        realPayMoney = in.readLong();
    }

    public static final Creator<PayInputEntity> CREATOR = new Creator<PayInputEntity>() {
        @Override
        public PayInputEntity createFromParcel(Parcel in) {
            return new PayInputEntity(in);
        }

        @Override
        public PayInputEntity[] newArray(int size) {
            return new PayInputEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any reordering here must be repeated in the Parcel constructor, or the long and int
        // reads will be misaligned.
        dest.writeString(orderNo);
        dest.writeInt(bankAccountType);
        dest.writeString(payCode);
        dest.writeLong(realPayMoney);
    }
}
