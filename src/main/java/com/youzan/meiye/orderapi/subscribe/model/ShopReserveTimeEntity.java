/*
 * One day's reservation window, from reserveStartTime to reserveEndTime, with a list of spans
 * inside it that cannot be booked. The JSON key differs from the field name in the case of one
 * letter, which is why the list field carries a serialized name. Parcelling writes the end time,
 * the start time and then the span list, whose elements are rebuilt through
 * ReservableTimeEntity.CREATOR.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一天内的时间段可预约等信息
 */
@Keep
public class ShopReserveTimeEntity implements Parcelable {

    // 预约结束时间
    public long reserveEndTime;

    // 预约开始时间
    public long reserveStartTime;

    // 不可预约时间数组
    @SerializedName("unreservableTime")
    public List<ReservableTimeEntity> unReservableTime;

    /**
     * Gson uses this constructor, so if the JSON lacks "unreservableTime" the list stays null.
     */
    public ShopReserveTimeEntity() {
    }

    protected ShopReserveTimeEntity(Parcel in) {
        this.reserveEndTime = in.readLong();
        this.reserveStartTime = in.readLong();
        this.unReservableTime = in.createTypedArrayList(ReservableTimeEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.reserveEndTime);
        dest.writeLong(this.reserveStartTime);
        dest.writeTypedList(this.unReservableTime);
    }

    public static final Parcelable.Creator<ShopReserveTimeEntity> CREATOR = new Parcelable.Creator<ShopReserveTimeEntity>() {
        @Override
        public ShopReserveTimeEntity createFromParcel(Parcel source) {
            return new ShopReserveTimeEntity(source);
        }

        @Override
        public ShopReserveTimeEntity[] newArray(int size) {
            return new ShopReserveTimeEntity[size];
        }
    };
}
