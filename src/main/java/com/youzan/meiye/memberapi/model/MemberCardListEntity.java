/*
 * Describes one card held by a member, with price, discount, term end and the rights it grants.
 * Gson parses it, and it is parceled for passing between components. The outer writeToParcel
 * writes thirteen scalar fields in a fixed order and then the rights list through writeList. The
 * Parcel constructor reads them back in the same order and rebuilds each CardRightListEntity
 * through its CREATOR.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡实体详情
 */
@Keep
public class MemberCardListEntity implements Parcelable {
    @SerializedName("cardName")
    public String cardName;

    @SerializedName("kdtId")
    public long kdtId;

    @SerializedName("allDiscount")
    public int allDiscount;

    @SerializedName("cardType")
    public int cardType;

    @SerializedName("description")
    public String description;

    @SerializedName("cardPrice")
    public long cardPrice;

    @SerializedName("cardNo")
    public String cardNo;

    @SerializedName("cardId")
    public long cardId;

    @SerializedName("cardAlias")
    public String cardAlias;

    @SerializedName("id")
    public long id;

    /**
     * prepayId is an int in both the JSON mapping and the parcel, unlike the long id fields, so it
     * holds only int-range values.
     */
    @SerializedName("prepayId")
    public int prepayId;

    @SerializedName("allDiscountValue")
    public long allDiscountValue;

    @SerializedName("termEndAt")
    public long termEndAt;

    @SerializedName("cardRightList")
    public List<CardRightListEntity> cardRightList;

    /**
     * Needed by Gson and callers. The rights list stays null until the JSON or a parcel supplies
     * one.
     */
    public MemberCardListEntity() {}

    /**
     * Reads field for field in the order writeToParcel writes. Swapping two reads, or an int read
     * for a long, misreads everything after it.
     */
    protected MemberCardListEntity(Parcel in) {
        cardName = in.readString();
        kdtId = in.readLong();
        allDiscount = in.readInt();
        cardType = in.readInt();
        description = in.readString();
        cardPrice = in.readLong();
        cardNo = in.readString();
        cardId = in.readLong();
        cardAlias = in.readString();
        id = in.readLong();
        prepayId = in.readInt();
        allDiscountValue = in.readLong();
        termEndAt = in.readLong();
        // Allocated first because readList fills a given list, so cardRightList is never null
        // after unparceling.
        cardRightList = new ArrayList<>();
        in.readList(cardRightList, CardRightListEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cardName);
        parcel.writeLong(kdtId);
        parcel.writeInt(allDiscount);
        parcel.writeInt(cardType);
        parcel.writeString(description);
        parcel.writeLong(cardPrice);
        parcel.writeString(cardNo);
        parcel.writeLong(cardId);
        parcel.writeString(cardAlias);
        parcel.writeLong(id);
        parcel.writeInt(prepayId);
        parcel.writeLong(allDiscountValue);
        parcel.writeLong(termEndAt);
        // Each right is written with a type tag through its own writeToParcel. readList reverses
        // this using CardRightListEntity's loader.
        parcel.writeList(cardRightList);
    }

    public static final Creator<MemberCardListEntity> CREATOR = new Creator<MemberCardListEntity>() {
        @Override
        public MemberCardListEntity createFromParcel(Parcel in) {
            return new MemberCardListEntity(in);
        }

        @Override
        public MemberCardListEntity[] newArray(int size) {
            return new MemberCardListEntity[size];
        }
    };

    /**
     * A single right of the card, with type, id, goods id, total and remaining value, and a gift
     * value. It is parceled as two ints followed by four longs.
     */
    public static class CardRightListEntity implements Parcelable {
        @SerializedName("gift")
        public int gift;

        @SerializedName("rightsType")
        public int rightsType;

        @SerializedName("rightsId")
        public long rightsId;

        @SerializedName("remainValue")
        public long remainValue;

        @SerializedName("goodsId")
        public long goodsId;

        @SerializedName("value")
        public long value;

        public CardRightListEntity() {}

        /**
         * Reads gift and rightsType as ints, then rightsId, remainValue, goodsId and value as
         * longs, the same sequence writeToParcel uses.
         */
        protected CardRightListEntity(Parcel in) {
            gift = in.readInt();
            rightsType = in.readInt();
            rightsId = in.readLong();
            remainValue = in.readLong();
            goodsId = in.readLong();
            value = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(gift);
            parcel.writeInt(rightsType);
            parcel.writeLong(rightsId);
            parcel.writeLong(remainValue);
            parcel.writeLong(goodsId);
            parcel.writeLong(value);
        }

        /**
         * Lets the outer readList rebuild each right from the fields written above.
         */
        public static final Creator<CardRightListEntity> CREATOR = new Creator<CardRightListEntity>() {
            @Override
            public CardRightListEntity createFromParcel(Parcel in) {
                return new CardRightListEntity(in);
            }

            @Override
            public CardRightListEntity[] newArray(int size) {
                return new CardRightListEntity[size];
            }
        };
    }
}
