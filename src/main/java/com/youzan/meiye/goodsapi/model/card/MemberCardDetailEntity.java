/*
 * Holds a member card's details as parsed from JSON through Gson's field-name annotations, and
 * lets the card travel between Android components as a Parcel. The Parcel constructor and
 * writeToParcel are a matched pair: each reads the values in the exact order the other writes
 * them. The nested card-rights list goes through the same cycle, element by element, using the
 * nested class's own CREATOR. An added field must therefore go into both methods at the same
 * position.
 */
package com.youzan.meiye.goodsapi.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level card record. Each field is filled by Gson from the JSON key in its annotation, or read
 * back from a Parcel.
 */
@Deprecated
public class MemberCardDetailEntity implements Parcelable {

    @SerializedName("allDiscount")
    public int allDiscount;

    @SerializedName("allDiscountValue")
    public long allDiscountValue;

    @SerializedName("available")
    public int available;

    @SerializedName("cardAlias")
    public String cardAlias;

    @SerializedName("cardId")
    public long cardId;

    @SerializedName("cardName")
    public String cardName;

    @SerializedName("cardNo")
    public String cardNo;

    @SerializedName("cardPrice")
    public long cardPrice;

    @SerializedName("cardType")
    public int cardType;

    @SerializedName("deleted")
    public int deleted;

    @SerializedName("description")
    public String description;

    @SerializedName("free")
    public int free;

    /**
     * The JSON key "id" binds to entityId, not to a field named id, so code that needs the card
     * record's id must read entityId.
     */
    @SerializedName("id")
    public long entityId;

    @SerializedName("kdtId")
    public long kdtId;

    @SerializedName("onShelve")
    public int onShelve;

    @SerializedName("prepayId")
    public long prepayId;

    @SerializedName("termBeginAt")
    public long termBeginAt;

    @SerializedName("termEndAt")
    public long termEndAt;

    @SerializedName("prepaidGiftPrice")
    public long prepaidGiftPrice;

    @SerializedName("wapShow")
    public int wapShow;

    @SerializedName("cardRightList")
    public List<CardRightListEntity> cardRightList;

    public MemberCardDetailEntity() {}

    /**
     * Parcel reads are purely positional. If this order drifts from writeToParcel, say by a long
     * read where an int was written, every later field is misread without any error.
     */
    protected MemberCardDetailEntity(Parcel in) {
        allDiscount = in.readInt();
        allDiscountValue = in.readLong();
        available = in.readInt();
        cardAlias = in.readString();
        cardId = in.readLong();
        cardName = in.readString();
        cardNo = in.readString();
        cardPrice = in.readLong();
        cardType = in.readInt();
        deleted = in.readInt();
        description = in.readString();
        free = in.readInt();
        entityId = in.readLong();
        kdtId = in.readLong();
        onShelve = in.readInt();
        prepayId = in.readLong();
        termBeginAt = in.readLong();
        termEndAt = in.readLong();
        prepaidGiftPrice = in.readLong();
        wapShow = in.readInt();
        // Each element is rebuilt by the nested CREATOR. A null list written by writeTypedList
        // comes back as null, not as an empty list.
        cardRightList = in.createTypedArrayList(CardRightListEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allDiscount);
        dest.writeLong(allDiscountValue);
        dest.writeInt(available);
        dest.writeString(cardAlias);
        dest.writeLong(cardId);
        dest.writeString(cardName);
        dest.writeString(cardNo);
        dest.writeLong(cardPrice);
        dest.writeInt(cardType);
        dest.writeInt(deleted);
        dest.writeString(description);
        dest.writeInt(free);
        dest.writeLong(entityId);
        dest.writeLong(kdtId);
        dest.writeInt(onShelve);
        dest.writeLong(prepayId);
        dest.writeLong(termBeginAt);
        dest.writeLong(termEndAt);
        dest.writeLong(prepaidGiftPrice);
        dest.writeInt(wapShow);
        // writeTypedList calls each element's writeToParcel, so the nested class's field order
        // must also match its Parcel constructor.
        dest.writeTypedList(cardRightList);
    }

    /**
     * Android uses this static field to rebuild cards from a Parcel. newArray only allocates an
     * array of nulls of the requested size.
     */
    public final static Creator<MemberCardDetailEntity> CREATOR = new Creator<MemberCardDetailEntity>() {
        @Override
        public MemberCardDetailEntity createFromParcel(Parcel source) {
            return new MemberCardDetailEntity(source);
        }

        @Override
        public MemberCardDetailEntity[] newArray(int size) {
            return new MemberCardDetailEntity[size];
        }
    };

    /**
     * One entry of cardRightList. It is parceled through its own read/write pair, with the same
     * ordering rule as the outer class.
     */
    @Deprecated
    public static class CardRightListEntity implements Parcelable {

        @SerializedName("gift")
        public int gift;

        @SerializedName("goodsId")
        public long goodsId;

        @SerializedName("goodsName")
        public String goodsName;

        @SerializedName("remainValue")
        public long remainValue;

        @SerializedName("rightsId")
        public long rightsId;

        @SerializedName("rightsType")
        public int rightsType;

        @SerializedName("value")
        public long value;

        public CardRightListEntity() {}

        /**
         * Reads the seven values in the same order the writeToParcel below writes them.
         */
        protected CardRightListEntity(Parcel in) {
            gift = in.readInt();
            goodsId = in.readLong();
            goodsName = in.readString();
            remainValue = in.readLong();
            rightsId = in.readLong();
            rightsType = in.readInt();
            value = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(gift);
            dest.writeLong(goodsId);
            dest.writeString(goodsName);
            dest.writeLong(remainValue);
            dest.writeLong(rightsId);
            dest.writeInt(rightsType);
            dest.writeLong(value);
        }

        /**
         * The outer class's Parcel constructor passes this to createTypedArrayList to rebuild
         * cardRightList.
         */
        public final static Creator<CardRightListEntity> CREATOR
                = new Creator<CardRightListEntity>() {
            @Override
            public CardRightListEntity createFromParcel(Parcel source) {
                return new CardRightListEntity(source);
            }

            @Override
            public CardRightListEntity[] newArray(int size) {
                return new CardRightListEntity[size];
            }
        };
    }
}
