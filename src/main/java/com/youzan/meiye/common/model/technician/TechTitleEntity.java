/*
 * Carries a single title string and lets Android pass it through a Parcel, writing and reading
 * that one field symmetrically.
 */
package com.youzan.meiye.common.model.technician;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class TechTitleEntity implements Parcelable {
    public String title;

    public TechTitleEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
    }

    /**
     * Pairs with writeToParcel, so a null title written there reads back as null here.
     */
    protected TechTitleEntity(Parcel in) {
        this.title = in.readString();
    }

    public static final Creator<TechTitleEntity> CREATOR = new Creator<TechTitleEntity>() {
        @Override
        public TechTitleEntity createFromParcel(Parcel source) {
            return new TechTitleEntity(source);
        }

        @Override
        public TechTitleEntity[] newArray(int size) {
            return new TechTitleEntity[size];
        }
    };
}
