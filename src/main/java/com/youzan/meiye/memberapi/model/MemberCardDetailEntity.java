/*
 * Models a member card with its owner, timing, price and source fields plus a list of per-item
 * rights. Gson fills it through the SerializedName keys, and it is carried between components as a
 * Parcelable. The card writes its scalar fields and then hands the rights list to writeList, which
 * parcels each UserMemberRightListEntity through that class's own writeToParcel and CREATOR. Both
 * classes rely on the Parcel constructor reading exactly the order and widths writeToParcel
 * writes, so every field change must be made at the same position in both methods.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡详情
 */
@Keep
public class MemberCardDetailEntity implements Parcelable {
    @SerializedName("kdtId")
    public long kdtId;

    @SerializedName("prepaidId")
    public long prepaidId;

    @SerializedName("status")
    public int status;

    @SerializedName("cardId")
    public long cardId;

    @SerializedName("cardAlias")
    public String cardAlias;

    @SerializedName("deptId")
    public long deptId;

    @SerializedName("createdAt")
    public long createdAt;

    @SerializedName("endTime")
    public long endTime;

    @SerializedName("sourceType")
    public int sourceType;

    @SerializedName("prepaidGiftPrice")
    public long prepaidGiftPrice;

    @SerializedName("cardType")
    public int cardType;

    @SerializedName("updatedAt")
    public long updatedAt;

    @SerializedName("sourceId")
    public String sourceId;

    @SerializedName("activeAt")
    public long activeAt;

    @SerializedName("yzUid")
    public long yzUid;

    @SerializedName("cardNo")
    public String cardNo;

    @SerializedName("price")
    public long price;

    @SerializedName("beginTime")
    public long beginTime;

    @SerializedName("cardName")
    public String cardName;

    /**
     * Stays null when the JSON lacks this key. After a parcel round trip the constructor always
     * supplies a list, possibly empty.
     */
    @SerializedName("userMemberRightList")
    public List<UserMemberRightListEntity> userMemberRightList;

    /**
     * Needed by Gson and callers. Every field starts at 0 or null, including the rights list.
     */
    public MemberCardDetailEntity() {}

    /**
     * Reads in write order from kdtId through cardName, then the rights list. A wrong order or
     * width, such as readInt where writeLong was used, misreads every later value.
     */
    protected MemberCardDetailEntity(Parcel in) {
        kdtId = in.readLong();
        prepaidId = in.readLong();
        status = in.readInt();
        cardId = in.readLong();
        cardAlias = in.readString();
        deptId = in.readLong();
        createdAt = in.readLong();
        endTime = in.readLong();
        sourceType = in.readInt();
        prepaidGiftPrice = in.readLong();
        cardType = in.readInt();
        updatedAt = in.readLong();
        sourceId = in.readString();
        activeAt = in.readLong();
        yzUid = in.readLong();
        cardNo = in.readString();
        price = in.readLong();
        beginTime = in.readLong();
        cardName = in.readString();
        // Allocated here because readList fills a given list rather than returning one, so
        // userMemberRightList is never null after unparceling.
        userMemberRightList = new ArrayList<>();
        // The nested class's loader lets readList find UserMemberRightListEntity.CREATOR for each
        // element written by writeList.
        in.readList(userMemberRightList,UserMemberRightListEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(kdtId);
        parcel.writeLong(prepaidId);
        parcel.writeInt(status);
        parcel.writeLong(cardId);
        parcel.writeString(cardAlias);
        parcel.writeLong(deptId);
        parcel.writeLong(createdAt);
        parcel.writeLong(endTime);
        parcel.writeInt(sourceType);
        parcel.writeLong(prepaidGiftPrice);
        parcel.writeInt(cardType);
        parcel.writeLong(updatedAt);
        parcel.writeString(sourceId);
        parcel.writeLong(activeAt);
        parcel.writeLong(yzUid);
        parcel.writeString(cardNo);
        parcel.writeLong(price);
        parcel.writeLong(beginTime);
        parcel.writeString(cardName);
        // writeList tags each element and writes it through
        // UserMemberRightListEntity.writeToParcel, which the constructor reverses with readList.
        parcel.writeList(userMemberRightList);
    }

    public static final Creator<MemberCardDetailEntity> CREATOR = new Creator<MemberCardDetailEntity>() {
        @Override
        public MemberCardDetailEntity createFromParcel(Parcel in) {
            return new MemberCardDetailEntity(in);
        }

        @Override
        public MemberCardDetailEntity[] newArray(int size) {
            return new MemberCardDetailEntity[size];
        }
    };

    /**
     * One right attached to the card, with item, value and remaining value, status, source and
     * validity times. It is parceled field by field in the same way as the outer class.
     */
    @Keep
    public static class UserMemberRightListEntity implements Parcelable {
        @SerializedName("kdtId")
        public long kdtId;

        @SerializedName("itemType")
        public int itemType;

        @SerializedName("rightId")
        public long rightId;

        @SerializedName("rightValue")
        public long rightValue;

        @SerializedName("itemId")
        public long itemId;

        @SerializedName("status")
        public int status;

        @SerializedName("averagePrice")
        public long averagePrice;

        @SerializedName("deptId")
        public long deptId;

        @SerializedName("createdAt")
        public long createdAt;

        @SerializedName("endTime")
        public long endTime;

        @SerializedName("sourceType")
        public int sourceType;

        /**
         * The JSON key is updateAt, not the updatedAt used on the outer card, so a rename of this
         * field must keep the SerializedName value.
         */
        @SerializedName("updateAt")
        public long updateAt;

        @SerializedName("itemAlias")
        public String itemAlias;

        @SerializedName("id")
        public long id;

        @SerializedName("sourceId")
        public String sourceId;

        @SerializedName("activeAt")
        public long activeAt;

        @SerializedName("itemPrice")
        public long itemPrice;

        @SerializedName("rightRemainValue")
        public long rightRemainValue;

        @SerializedName("yzUid")
        public long yzUid;

        @SerializedName("rightType")
        public int rightType;

        @SerializedName("beginTime")
        public long beginTime;

        @SerializedName("gift")
        public int gift;

        /**
         * Needed by Gson and callers. Every field starts at 0 or null.
         */
        public UserMemberRightListEntity() {}

        /**
         * Mirrors writeToParcel exactly across 22 fields from kdtId to gift. Ints are read as ints
         * and longs as longs at the same positions, and one mismatch shifts all later fields.
         */
        protected UserMemberRightListEntity(Parcel in) {
            kdtId = in.readLong();
            itemType = in.readInt();
            rightId = in.readLong();
            rightValue = in.readLong();
            itemId = in.readLong();
            status = in.readInt();
            averagePrice = in.readLong();
            deptId = in.readLong();
            createdAt = in.readLong();
            endTime = in.readLong();
            sourceType = in.readInt();
            updateAt = in.readLong();
            itemAlias = in.readString();
            id = in.readLong();
            sourceId = in.readString();
            activeAt = in.readLong();
            itemPrice = in.readLong();
            rightRemainValue = in.readLong();
            yzUid = in.readLong();
            rightType = in.readInt();
            beginTime = in.readLong();
            gift = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(kdtId);
            parcel.writeInt(itemType);
            parcel.writeLong(rightId);
            parcel.writeLong(rightValue);
            parcel.writeLong(itemId);
            parcel.writeInt(status);
            parcel.writeLong(averagePrice);
            parcel.writeLong(deptId);
            parcel.writeLong(createdAt);
            parcel.writeLong(endTime);
            parcel.writeInt(sourceType);
            parcel.writeLong(updateAt);
            parcel.writeString(itemAlias);
            parcel.writeLong(id);
            parcel.writeString(sourceId);
            parcel.writeLong(activeAt);
            parcel.writeLong(itemPrice);
            parcel.writeLong(rightRemainValue);
            parcel.writeLong(yzUid);
            parcel.writeInt(rightType);
            parcel.writeLong(beginTime);
            parcel.writeInt(gift);
        }

        /**
         * Used by readList through the class loader passed in the outer constructor, and by any
         * direct unparceling of a single right.
         */
        public static final Creator<UserMemberRightListEntity> CREATOR = new Creator<UserMemberRightListEntity>() {
            @Override
            public UserMemberRightListEntity createFromParcel(Parcel in) {
                return new UserMemberRightListEntity(in);
            }

            @Override
            public UserMemberRightListEntity[] newArray(int size) {
                return new UserMemberRightListEntity[size];
            }
        };
    }
}
