/*
 * One time span with a status, used in ShopReserveTimeEntity's list of unreservable spans. It has
 * no serialized-name annotations, so its JSON keys must match the field names exactly. Parcelling
 * writes endTime, startTime and status in that order, and the Parcel constructor reads them back
 * the same way.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 可预约时间数组单个对象
 */
@Keep
public class ReservableTimeEntity implements Parcelable {
    // 结束时间
    public long endTime;
    // 开始时间
    public long startTime;
    // 状态
    public int status;

    /**
     * Gson uses this no-argument constructor, so fields absent from the JSON stay at 0.
     */
    public ReservableTimeEntity() {
    }

    protected ReservableTimeEntity(Parcel in) {
        this.endTime = in.readLong();
        this.startTime = in.readLong();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.endTime);
        dest.writeLong(this.startTime);
        dest.writeInt(this.status);
    }

    public static final Parcelable.Creator<ReservableTimeEntity> CREATOR = new Parcelable.Creator<ReservableTimeEntity>() {
        @Override
        public ReservableTimeEntity createFromParcel(Parcel source) {
            return new ReservableTimeEntity(source);
        }

        @Override
        public ReservableTimeEntity[] newArray(int size) {
            return new ReservableTimeEntity[size];
        }
    };
}
