/*
 * Carries one salesman's id and name, filled by Gson and passed as a Parcelable. OrderItemEntity
 * joins these names for display and treats a non-empty first name as having a salesman.
 */
package com.youzan.meiye.orderapi.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SalesmenEntity implements Parcelable {
    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;

    public SalesmenEntity() {
    }

    /**
     * Reads id and then name, the same order writeToParcel uses.
     */
    protected SalesmenEntity(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public static final Creator<SalesmenEntity> CREATOR = new Creator<SalesmenEntity>() {
        @Override
        public SalesmenEntity createFromParcel(Parcel in) {
            return new SalesmenEntity(in);
        }

        @Override
        public SalesmenEntity[] newArray(int size) {
            return new SalesmenEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
