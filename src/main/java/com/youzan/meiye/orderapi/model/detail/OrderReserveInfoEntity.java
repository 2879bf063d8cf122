/*
 * Holds the reservation guest's name and mobile number, mapped from the JSON keys reserveGuestName
 * and reserveGuestMobile onto shorter field names. The object is copied across Android components
 * as a Parcelable.
 */
package com.youzan.meiye.orderapi.model.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderReserveInfoEntity implements Parcelable {
    public static final Parcelable.Creator<OrderReserveInfoEntity> CREATOR = new Parcelable.Creator<OrderReserveInfoEntity>() {
        @Override
        public OrderReserveInfoEntity[] newArray(int size) {
            return new OrderReserveInfoEntity[size];
        }

        @Override
        public OrderReserveInfoEntity createFromParcel(Parcel source) {
            return new OrderReserveInfoEntity(source);
        }
    };
    @SerializedName("reserveGuestName")
    public String name;
    @SerializedName("reserveGuestMobile")
    public String mobile;

    public OrderReserveInfoEntity() {
    }

    /**
     * Reads name then mobile, the order writeToParcel writes them. Either string may be null and
     * passes through as null.
     */
    protected OrderReserveInfoEntity(Parcel in) {
        this.name = in.readString();
        this.mobile = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.mobile);
    }
}
