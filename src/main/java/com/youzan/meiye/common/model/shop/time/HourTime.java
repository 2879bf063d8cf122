/*
 * Holds a time range as two long values, start and end, and can be passed between Android
 * components as a Parcelable. It serves as the time part of each ReserveHour.
 */
package com.youzan.meiye.common.model.shop.time;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class HourTime implements Parcelable {
    public long start;
    public long end;

    public static final Creator<HourTime> CREATOR = new Creator<HourTime>() {
        @Override
        public HourTime createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public HourTime[] newArray(int size) {
            return createEntityArray(size);
        }

        private HourTime createEntity(Parcel parcel) {
            return new HourTime(parcel);
        }

        private HourTime[] createEntityArray(int size) {
            return new HourTime[size];
        }
    };

    public HourTime() {
    }

    /**
     * Stores both bounds as given, with no ordering check between them.
     */
    public HourTime(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Reads start and then end, matching writeToParcel. Since both are longs, swapping the order
     * on one side would silently exchange the bounds rather than fail.
     */
    protected HourTime(Parcel in) {
        this.start = in.readLong();
        this.end = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.start);
        dest.writeLong(this.end);
    }
}
