/*
 * Pairs a start value and an end value as one time span and writes them to a Parcel as two longs,
 * start first. ReserveHour keeps one of these as its time.
 */
package com.youzan.meiye.accountapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class HourTime implements Parcelable {

    /**
     * start 开始时间
     * end 结束时间
     */
    public long start;
    public long end;

    public HourTime() {

    }

    /**
     * Stores both values as given; nothing checks that start comes before end.
     */
    public HourTime(long s, long e) {
        start = s;
        end = e;
    }

    /**
     * Reads start and then end to match writeToParcel; reversing either side would swap the span's
     * bounds.
     */
    protected HourTime(Parcel in) {
        start = in.readLong();
        end = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public static final Parcelable.Creator<HourTime> CREATOR = new Parcelable.Creator<HourTime>() {
        @Override
        public HourTime createFromParcel(android.os.Parcel source) {
            return new HourTime(source);
        }

        @Override
        public HourTime[] newArray(int size) {
            return new HourTime[size];
        }
    };
}
