/*
 * Describes a time span together with the days it applies to. It parcels these as the nested
 * HourTime, then a flag byte, then an int array, in that fixed order.
 */
package com.youzan.meiye.accountapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ReserveHour implements Parcelable {

    /**
     * time {时间段}
     * allWeek 是否是全周的标识
     */
    public HourTime time;
    public boolean allWeek;
    public int[] date;

    public ReserveHour() {
    }

    protected ReserveHour(android.os.Parcel in) {
        time = in.readParcelable(HourTime.class.getClassLoader());
        // The boolean travels as one byte, written as 1 or 0. Any nonzero byte reads back as true.
        allWeek = in.readByte() != 0;
        // createIntArray allocates a new array of the written length, and a null date written by
        // writeIntArray reads back as null.
        date = in.createIntArray();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeParcelable(time, flags);
        dest.writeByte((byte) (allWeek ? 1 : 0));
        dest.writeIntArray(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReserveHour> CREATOR = new Creator<ReserveHour>() {
        @Override
        public ReserveHour createFromParcel(android.os.Parcel source) {
            return new ReserveHour(source);
        }

        @Override
        public ReserveHour[] newArray(int size) {
            return new ReserveHour[size];
        }
    };
}
