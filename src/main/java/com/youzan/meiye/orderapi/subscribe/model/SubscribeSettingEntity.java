/*
 * Parcelable holder for one int setting, timeDuration, so the value can be passed between Android
 * components.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class SubscribeSettingEntity implements Parcelable {
    public int timeDuration;

    public SubscribeSettingEntity() {

    }

    /**
     * Must mirror writeToParcel, which writes only this single int.
     */
    protected SubscribeSettingEntity(Parcel in) {
        timeDuration = in.readInt();
    }

    public static final Creator<SubscribeSettingEntity> CREATOR = new Creator<SubscribeSettingEntity>() {
        @Override
        public SubscribeSettingEntity createFromParcel(Parcel in) {
            return new SubscribeSettingEntity(in);
        }

        @Override
        public SubscribeSettingEntity[] newArray(int size) {
            return new SubscribeSettingEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field would need to be written here and read in the Parcel constructor, at the
        // same position in both.
        dest.writeInt(timeDuration);
    }
}
