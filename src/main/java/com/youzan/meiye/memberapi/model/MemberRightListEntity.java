/*
 * Describes one member right as Gson reads it from JSON, with timestamps, prices and ids as longs
 * and type and count codes as ints, and passes it between components as a Parcel. The Parcel
 * constructor reads the twenty-two fields in exactly the order writeToParcel writes them, so any
 * field change must be made in both. Four helpers classify what the right covers from itemId,
 * itemType and rightType.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MemberRightListEntity implements Parcelable {
    @SerializedName("activeAt")
    public long activeAt;
    @SerializedName("averagePrice")
    public long averagePrice;
    @SerializedName("beginTime")
    public long beginTime;
    @SerializedName("createdAt")
    public long createdAt;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("gift")
    public int gift;
    @SerializedName("itemAlias")
    public String itemAlias;
    @SerializedName("oldItemId")
    public long oldItemId;
    /**
     * A zero value, together with the matching itemType, makes isForAllService or isForAllProduct
     * return true.
     */
    @SerializedName("itemId")
    public long itemId;
    @SerializedName("itemPrice")
    public long itemPrice;
    @SerializedName("itemType")
    public int itemType;
    @SerializedName("rightId")
    public long rightId;
    @SerializedName("rightName")
    public String rightName;
    @SerializedName("rightRemainValue")
    public int rightRemainValue;
    @SerializedName("rightType")
    public int rightType;
    @SerializedName("rightValue")
    public int rightValue;
    @SerializedName("sourceId")
    public String sourceId;
    @SerializedName("sourceName")
    public String sourceName;
    @SerializedName("sourceType")
    public int sourceType;
    @SerializedName("status")
    public int status;
    @SerializedName("totalUsed")
    public int totalUsed;
    @SerializedName("yzUid")
    public long yzUid;

    public MemberRightListEntity() {
    }

    protected MemberRightListEntity(Parcel in) {
        activeAt = in.readLong();
        averagePrice = in.readLong();
        beginTime = in.readLong();
        createdAt = in.readLong();
        endTime = in.readLong();
        gift = in.readInt();
        itemAlias = in.readString();
        oldItemId = in.readLong();
        itemId = in.readLong();
        itemPrice = in.readLong();
        itemType = in.readInt();
        rightId = in.readLong();
        rightName = in.readString();
        rightRemainValue = in.readInt();
        rightType = in.readInt();
        rightValue = in.readInt();
        sourceId = in.readString();
        sourceName = in.readString();
        sourceType = in.readInt();
        status = in.readInt();
        totalUsed = in.readInt();
        yzUid = in.readLong();
    }

    public static final Creator<MemberRightListEntity> CREATOR = new Creator<MemberRightListEntity>() {
        @Override
        public MemberRightListEntity createFromParcel(Parcel in) {
            return new MemberRightListEntity(in);
        }

        @Override
        public MemberRightListEntity[] newArray(int size) {
            return new MemberRightListEntity[size];
        }
    };

    /**
     * True either when itemId is 0 and itemType is 1, or when rightType is 201, whatever the item
     * fields hold. For example, itemId 0 with itemType 1 gives true; itemId 42 with itemType 1 and
     * rightType 0 gives false; itemId 42 with rightType 201 gives true.
     */
    public boolean isForAllService() {
        return (itemId == 0 && isForService()) || (rightType == 201);
    }

    /**
     * Mirrors isForAllService using itemType 2 and rightType 200. itemId 0 with itemType 2 gives
     * true, as does rightType 200 alone. itemId 0 with itemType 1 gives false unless rightType is
     * 200.
     */
    public boolean isForAllProduct() {
        return (itemId == 0 && isForProduct()) || (rightType == 200);
    }

    /**
     * Any itemType other than 1 and 2 makes both this and isForProduct false.
     */
    public boolean isForService(){
        return itemType == 1;
    }

    public boolean isForProduct(){
        return itemType == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(activeAt);
        dest.writeLong(averagePrice);
        dest.writeLong(beginTime);
        dest.writeLong(createdAt);
        dest.writeLong(endTime);
        dest.writeInt(gift);
        dest.writeString(itemAlias);
        dest.writeLong(oldItemId);
        dest.writeLong(itemId);
        dest.writeLong(itemPrice);
        dest.writeInt(itemType);
        dest.writeLong(rightId);
        dest.writeString(rightName);
        dest.writeInt(rightRemainValue);
        dest.writeInt(rightType);
        dest.writeInt(rightValue);
        dest.writeString(sourceId);
        dest.writeString(sourceName);
        dest.writeInt(sourceType);
        dest.writeInt(status);
        dest.writeInt(totalUsed);
        dest.writeLong(yzUid);
    }
}
