/*
 * Holds filter criteria (a position index, a label, a start/end time window, a keyword and a
 * schedule status) and makes them a Parcelable so Android can pass the filter between components.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel stores values without field names.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class SubscribeFilter implements Parcelable {
    public int index;
    public String filterName;
    public long startTime;
    public long endTime;
    public String keyWord;
    public int scheduleStatus;

    public SubscribeFilter() {

    }

    /**
     * keyWord is not set here and stays null until assigned.
     */
    public SubscribeFilter(int index, long startTime, long endTime, String name,int scheduleStatus) {
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
        this.filterName = name;
        this.scheduleStatus = scheduleStatus;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, string, two longs, string, int.
     * Reordering either side would shift every later value.
     */
    protected SubscribeFilter(Parcel in) {
        index = in.readInt();
        filterName = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        keyWord = in.readString();
        scheduleStatus = in.readInt();
    }

    public static final Creator<SubscribeFilter> CREATOR = new Creator<SubscribeFilter>() {
        @Override
        public SubscribeFilter createFromParcel(Parcel in) {
            return new SubscribeFilter(in);
        }

        @Override
        public SubscribeFilter[] newArray(int size) {
            return new SubscribeFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(filterName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(keyWord);
        dest.writeInt(scheduleStatus);
    }
}
