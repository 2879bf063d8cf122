/*
 * Holds one name and value pair of a specification, filled by Gson and passed as a Parcelable.
 * OrderItemEntity.getSkuStr uses only value when it joins specifications.
 */
package com.youzan.meiye.orderapi.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SpecificationEntity implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("value")
    public String value;

    public SpecificationEntity() {
    }

    /**
     * Reads name and then value, the order writeToParcel writes them; swapping either side would
     * swap the two strings.
     */
    protected SpecificationEntity(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public static final Creator<SpecificationEntity> CREATOR = new Creator<SpecificationEntity>() {
        @Override
        public SpecificationEntity createFromParcel(Parcel in) {
            return new SpecificationEntity(in);
        }

        @Override
        public SpecificationEntity[] newArray(int size) {
            return new SpecificationEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
