/*
 * Describes a schedule as an HourTime range, an allWeek flag and an int date array, and can be
 * passed between Android components as a Parcelable. BusinessHourEntity and MeiyeShopEntity hold
 * it as a field, and it in turn holds an HourTime.
 */
package com.youzan.meiye.common.model.shop.time;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ReserveHour implements Parcelable {
    public HourTime time;
    public boolean allWeek;
    public int[] date;

    public static final Creator<ReserveHour> CREATOR = new Creator<ReserveHour>() {
        @Override
        public ReserveHour createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public ReserveHour[] newArray(int size) {
            return createEntityArray(size);
        }

        private ReserveHour createEntity(Parcel parcel) {
            return new ReserveHour(parcel);
        }

        private ReserveHour[] createEntityArray(int size) {
            return new ReserveHour[size];
        }
    };

    public ReserveHour() {
    }

    /**
     * Reads time, allWeek and then date, in the order writeToParcel writes them. createIntArray
     * first reads the length that writeIntArray stored, then builds a new array of that size, so
     * an empty date array comes back empty.
     */
    protected ReserveHour(Parcel in) {
        this.time = in.readParcelable(HourTime.class.getClassLoader());
        this.allWeek = in.readByte() != 0;
        this.date = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.time, flags);
        // Encoded as one byte, 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte(this.allWeek ? (byte) 1 : (byte) 0);
        dest.writeIntArray(this.date);
    }
}
