/*
 * Holds the reply to an order save: an order number and a numeric user id. Gson fills them from
 * JSON through the SerializedName keys, and the object moves between Android components as a
 * Parcelable.
 */
package com.youzan.meiye.orderapi.model.create;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderSaveResult implements Parcelable {
    public static final Parcelable.Creator<OrderSaveResult> CREATOR = new Parcelable.Creator<OrderSaveResult>() {
        @Override
        public OrderSaveResult[] newArray(int size) {
            return new OrderSaveResult[size];
        }

        @Override
        public OrderSaveResult createFromParcel(Parcel source) {
            return new OrderSaveResult(source);
        }
    };
    @SerializedName(value = "orderNo")
    public String orderNo;
    @SerializedName(value = "yzUid")
    public long yzUid;

    public OrderSaveResult() {
    }

    /**
     * Reads yzUid before orderNo, the same order writeToParcel writes them. Reordering either side
     * would put the parcel's values into the wrong fields.
     */
    protected OrderSaveResult(Parcel in) {
        this.yzUid = in.readLong();
        this.orderNo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.yzUid);
        dest.writeString(this.orderNo);
    }
}
