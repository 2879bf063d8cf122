/*
 * Describes a resource by its id, name and type code, and is Parcelable so it can move between
 * Android components. The Parcel constructor and writeToParcel keep the order long, string, int.
 */
package com.youzan.meiye.orderapi.subscribe.model.panel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PanelResourceEntity implements Parcelable {
    public long resourceId;
    public String resourceName;
    public int resourceType;

    public PanelResourceEntity() {

    }

    /**
     * The order must match writeToParcel exactly. Swapping the long and the int, for example,
     * would corrupt both values.
     */
    protected PanelResourceEntity(Parcel in) {
        resourceId = in.readLong();
        resourceName = in.readString();
        resourceType = in.readInt();
    }

    public static final Creator<PanelResourceEntity> CREATOR = new Creator<PanelResourceEntity>() {
        @Override
        public PanelResourceEntity createFromParcel(Parcel in) {
            return new PanelResourceEntity(in);
        }

        @Override
        public PanelResourceEntity[] newArray(int size) {
            return new PanelResourceEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(resourceId);
        dest.writeString(resourceName);
        dest.writeInt(resourceType);
    }
}
