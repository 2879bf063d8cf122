/*
 * Holds one card right tied to a goods item, with JSON keys fixed by @SerializedName for Gson and
 * an Android Parcelable form for passing between components. writeToParcel and the Parcel
 * constructor move the same fifteen fields in one shared order. CREATOR rebuilds instances through
 * that constructor, so a field added to one side must be added to the other at the same position.
 */
package com.youzan.meiye.goodsapi.model.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CardRightByGoodsIdEntity implements Parcelable {

    /**
     * Parcel finds this static field by name when unparceling; createFromParcel hands the source
     * to the protected Parcel constructor through parseParcel.
     */
    public static final Parcelable.Creator<CardRightByGoodsIdEntity> CREATOR = new Creator<CardRightByGoodsIdEntity>() {
        @Override
        public CardRightByGoodsIdEntity createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public CardRightByGoodsIdEntity[] newArray(int size) {
            return newTypedArray(size);
        }

        public CardRightByGoodsIdEntity parseParcel(Parcel source) {
            return new CardRightByGoodsIdEntity(source);
        }

        public CardRightByGoodsIdEntity[] newTypedArray(int size) {
            return new CardRightByGoodsIdEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only gift == 1 counts as a gift; 0, 2 or any other value returns false.
     */
    public boolean isGift() {
        return gift == 1;
    }

    /**
     * This write order is the wire format, and each int, long and string here must match a read of
     * the same width in the Parcel constructor. Swapping two writes of different widths shifts
     * every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gift);
        dest.writeInt(this.rightsType);
        dest.writeLong(this.termBeginAt);
        dest.writeInt(this.remainValue);
        dest.writeLong(this.goodsId);
        dest.writeLong(this.skuId);
        // Gson fills rightId from the JSON key rightsId, so renaming this Java field leaves
        // parsing unchanged, but changing the annotation does not.
        dest.writeLong(this.rightId);
        dest.writeLong(this.termEndAt);
        dest.writeString(this.goodsName);
        dest.writeString(this.cardName);
        dest.writeInt(this.value);
        dest.writeInt(this.sourceType);
        dest.writeLong(this.exPrice);
        // lockedValue has no @SerializedName, so Gson binds it under its field name as shaped by
        // Gson's naming policy.
        dest.writeInt(this.lockedValue);
        dest.writeString(this.cardNo);
    }

    public CardRightByGoodsIdEntity() {
    }

    /**
     * Reads must follow writeToParcel exactly; a string written as null reads back as null.
     */
    protected CardRightByGoodsIdEntity(Parcel in) {
        this.gift = in.readInt();
        this.rightsType = in.readInt();
        this.termBeginAt = in.readLong();
        this.remainValue = in.readInt();
        this.goodsId = in.readLong();
        this.skuId = in.readLong();
        this.rightId = in.readLong();
        this.termEndAt = in.readLong();
        this.goodsName = in.readString();
        this.cardName = in.readString();
        this.value = in.readInt();
        this.sourceType = in.readInt();
        this.exPrice = in.readLong();
        this.lockedValue = in.readInt();
        this.cardNo = in.readString();
    }

    /**
     * 礼物标志
     */
    @SerializedName("gift")
    public int gift;
    /**
     * 权益类型
     */
    @SerializedName("rightsType")
    public int rightsType;
    @SerializedName("termBeginAt")
    public long termBeginAt;
    /**
     * 项目余量
     */
    @SerializedName("remainValue")
    public int remainValue;
    /**
     * 权益对应的商品id
     */
    @SerializedName("goodsId")
    public long goodsId;

    @SerializedName("skuId")
    public long skuId;
    /**
     * 权益id
     */
    @SerializedName("rightsId")
    public long rightId;

    /**
     * 卡过期时间
     */
    @SerializedName("termEndAt")
    public long termEndAt;

    /**
     * 服务名称
     */
    @SerializedName("goodsName")
    public String goodsName;

    /**
     * 会员卡旗下子卡名称
     */
    @SerializedName("cardName")
    public String cardName;

    /**
     * 服务次数
     */
    @SerializedName("value")
    public int value;

    @SerializedName("sourceType")
    public int sourceType;

    @SerializedName("exPrice")
    public long exPrice;

    /**
     * 该卡被锁定的数量
     */
    public int lockedValue;

    /**
     * 会员卡卡号
     */
    @SerializedName("cardNo")
    public String cardNo;
}
