/*
 * Wraps a single prepaid balance as a long, read by Gson from the prepaidBalance key and carried
 * in a Parcel as one long.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderAssetsInfo implements Parcelable {
    @SerializedName("prepaidBalance")
    public long prepaidBalance;

    /**
     * The only constructor reads from a Parcel. Code outside this package and its subclasses
     * therefore gets instances through CREATOR or deserialization rather than new.
     */
    protected OrderAssetsInfo(Parcel in) {
        prepaidBalance = in.readLong();
    }

    public static final Creator<OrderAssetsInfo> CREATOR = new Creator<OrderAssetsInfo>() {
        @Override
        public OrderAssetsInfo createFromParcel(Parcel in) {
            return new OrderAssetsInfo(in);
        }

        @Override
        public OrderAssetsInfo[] newArray(int size) {
            return new OrderAssetsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(prepaidBalance);
    }
}
