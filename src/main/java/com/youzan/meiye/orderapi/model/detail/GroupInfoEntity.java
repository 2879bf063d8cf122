/*
 * Holds eight numeric fields, mapped by Gson from JSON keys of the same names, and copies them
 * across Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. That order differs from the declaration order, so the two
 * methods must be edited together.
 */
package com.youzan.meiye.orderapi.model.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GroupInfoEntity implements Parcelable {
    public static final Parcelable.Creator<GroupInfoEntity> CREATOR = new Parcelable.Creator<GroupInfoEntity>() {
        @Override
        public GroupInfoEntity[] newArray(int size) {
            return new GroupInfoEntity[size];
        }

        @Override
        public GroupInfoEntity createFromParcel(Parcel source) {
            return new GroupInfoEntity(source);
        }
    };
    @SerializedName("driverBeginTime")
    public long driverBeginTime;
    @SerializedName("peopleLeft")
    public int peopleLeft;
    @SerializedName("groupId")
    public long groupId;
    @SerializedName("beginTime")
    public long beginTime;
    @SerializedName("finishTime")
    public long finishTime;
    @SerializedName("peopleNum")
    public int peopleNum;
    @SerializedName("driver")
    public int driver;
    @SerializedName("dummyInt")
    public int dummyInt;

    public GroupInfoEntity() {
    }

    /**
     * Longs and ints alternate here. Reading a long where an int was written would shift every
     * later field, so the types must match writeToParcel as well as the order.
     */
    protected GroupInfoEntity(Parcel in) {
        this.groupId = in.readLong();
        this.dummyInt = in.readInt();
        this.beginTime = in.readLong();
        this.finishTime = in.readLong();
        this.peopleNum = in.readInt();
        this.driverBeginTime = in.readLong();
        this.peopleLeft = in.readInt();
        this.driver = in.readInt();
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeInt(this.dummyInt);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.finishTime);
        dest.writeInt(this.peopleNum);
        dest.writeLong(this.driverBeginTime);
        dest.writeInt(this.peopleLeft);
        dest.writeInt(this.driver);
    }
}
