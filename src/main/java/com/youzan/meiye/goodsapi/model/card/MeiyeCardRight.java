/*
 * Holds one right on a card, with its value and remaining value as longs, and serves as the
 * element type of the rights lists in MeiyeCard and MeiyeCardDetail. Those lists rebuild each item
 * through CREATOR, which calls the Parcel constructor. writeToParcel and that constructor move the
 * same seven fields in one order.
 */
package com.youzan.meiye.goodsapi.model.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class MeiyeCardRight implements Parcelable {

    /**
     * MeiyeCard reaches this through createTypedArrayList; MeiyeCardDetail reaches it indirectly,
     * because readList looks it up from the class name stored with each item.
     */
    public static final Creator<MeiyeCardRight> CREATOR = new Creator<MeiyeCardRight>() {
        @Override
        public MeiyeCardRight createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public MeiyeCardRight[] newArray(int size) {
            return newTypedArray(size);
        }

        public MeiyeCardRight parseParcel(Parcel source) {
            return new MeiyeCardRight(source);
        }

        public MeiyeCardRight[] newTypedArray(int size) {
            return new MeiyeCardRight[size];
        }
    };
    /**
     * 是否是赠送
     */
    private int gift;
    /**
     * 权益类型
     */
    private int rightsType;
    /**
     * 值
     */
    private long value;

    /**
     * 货号名称
     */
    private String goodsName;
    /**
     * 货号 id
     */
    private long goodsId;
    /**
     * 卡权益 id
     */
    private long rightsId;
    /**
     * 剩余值
     */
    private long remainValue;

    public MeiyeCardRight() {
    }

    /**
     * Order must mirror writeToParcel: two ints, a long, the goods name string, then three longs.
     * value and remainValue are longs here, whereas CardRightByGoodsIdEntity keeps them as ints.
     */
    protected MeiyeCardRight(Parcel in) {
        this.gift = in.readInt();
        this.rightsType = in.readInt();
        this.value = in.readLong();
        this.goodsName = in.readString();
        this.goodsId = in.readLong();
        this.rightsId = in.readLong();
        this.remainValue = in.readLong();
    }

    /**
     * 卡权益为礼品属性
     *
     * @return true 为礼品, false 为非礼品
     */
    public boolean isGift() {
        // Only gift == 1 returns true; 0 or any other value is false.
        return gift == 1 ? true : false;
    }


    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    /**
     * 卡权益的类型
     */
    public int getRightsType() {
        return rightsType;
    }

    public void setRightsType(int rightsType) {
        this.rightsType = rightsType;
    }

    /**
     * MeiyeCard.getMaxDiscountValue compares this value against 100 for each discount right and
     * keeps the lowest.
     */
    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * 卡权益 Id
     */
    public long getRightsId() {
        return rightsId;
    }

    public void setRightsId(long rightsId) {
        this.rightsId = rightsId;
    }

    /**
     * 卡权益的剩余值
     */
    public long getRemainValue() {
        return remainValue;
    }

    public void setRemainValue(long remainValue) {
        this.remainValue = remainValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order, or a field's type, requires the same change in the Parcel
        // constructor.
        dest.writeInt(this.gift);
        dest.writeInt(this.rightsType);
        dest.writeLong(this.value);
        dest.writeString(this.goodsName);
        dest.writeLong(this.goodsId);
        dest.writeLong(this.rightsId);
        dest.writeLong(this.remainValue);
    }
}
