/*
 * Payment input for one order, filled by Gson from JSON and passed between components as a
 * Parcelable. Two fields take other JSON names: channelType fills bankAccountType, and receivePay
 * fills realPayMoney. @Keep keeps the field names through shrinking, which Gson's reflection
 * needs.
 */
package com.youzan.meiye.common.model.pay;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PayInputEntity implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field needs the same
     * position in both methods.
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

    @SerializedName("orderNo") public String orderNo;
    @SerializedName("channelType") public int bankAccountType;
    @SerializedName("payCode") public String payCode;
    @SerializedName("receivePay") public long realPayMoney;

    public PayInputEntity() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNo);
        dest.writeInt(bankAccountType);
        dest.writeString(payCode);
        dest.writeLong(realPayMoney);
    }
}
