/*
 * Pairs two ReserveHour schedules, reserve and business, and lets them travel between Android
 * components as a Parcelable. Each ReserveHour is written as a parcel nested inside this one.
 */
package com.youzan.meiye.common.model.shop.time;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class BusinessHourEntity implements Parcelable {
    public ReserveHour reserve;
    public ReserveHour business;

    public static final Creator<BusinessHourEntity> CREATOR = new Creator<BusinessHourEntity>() {
        @Override
        public BusinessHourEntity createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public BusinessHourEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        private BusinessHourEntity createEntity(Parcel parcel) {
            return new BusinessHourEntity(parcel);
        }

        private BusinessHourEntity[] createEntityArray(int size) {
            return new BusinessHourEntity[size];
        }
    };

    public BusinessHourEntity() {
    }

    /**
     * Reads reserve first and then business, in the order writeToParcel writes them. It passes
     * ReserveHour's class loader so that the nested Creator can be resolved.
     */
    protected BusinessHourEntity(Parcel in) {
        this.reserve = in.readParcelable(ReserveHour.class.getClassLoader());
        this.business = in.readParcelable(ReserveHour.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its fields, so the reader can
        // find the right Creator; flags are passed on unchanged to the nested objects.
        dest.writeParcelable(this.reserve, flags);
        dest.writeParcelable(this.business, flags);
    }
}
