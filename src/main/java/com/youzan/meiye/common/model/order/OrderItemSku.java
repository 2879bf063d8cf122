/*
 * Holds a key/value string pair for an order item, filled by Gson or by the two-argument
 * constructor, and Parcelable so it can travel between Android components. It is parcelled as key
 * then value, and the Parcel constructor reads them back in that same order.
 */
package com.youzan.meiye.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderItemSku implements Parcelable{

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    public OrderItemSku() {
    }

    public OrderItemSku(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    /**
     * The read order must match writeToParcel: key first, then value.
     */
    protected OrderItemSku(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<OrderItemSku> CREATOR = new Parcelable.Creator<OrderItemSku>() {
        @Override
        public OrderItemSku createFromParcel(Parcel source) {
            return new OrderItemSku(source);
        }

        @Override
        public OrderItemSku[] newArray(int size) {
            return new OrderItemSku[size];
        }
    };
}
