/*
 * Models a stored-value card with four separately typed rights lists (times, discount, gift,
 * normal), plus flags, prices, QR data and a detail link, and round-trips it through an Android
 * Parcel. Two derived reads sit on top of the lists. getRightsList merges the normal and gift
 * rights. getMaxDiscountValue takes the lowest discount value, capped at 100. The Parcel
 * constructor and writeToParcel share one fixed field order that differs from declaration order,
 * so the two must always be edited together.
 */
package com.youzan.meiye.goodsapi.model.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 美业储值卡
 */
@Keep
public class MeiyeCard
        implements Parcelable {
    private int allDiscount;
    private int allDiscountValue;
    private int available;
    private String cardAlias;
    private long cardId;
    private String cardName;
    private long cardPrice;
    private int cardType;
    private int deleted;
    private String description;
    private int free;
    //电子卡是否上架的状态
    private int onShelve;
    private int onShelveDeptNumber;
    private long id;
    private long kdtId;
    private long prepaidId;
    /**
     * 礼品价格
     */
    private long prepaidGiftPrice;

    /**
     * 是否已经支持集团接口
     */
    private int supportGroup;

    /**
     * 电子卡过期时间 单位天
     */
    private long termDays;

    /**
     * 次卡权益信息
     */
    private List<MeiyeCardRight> timesRightsList;

    /**
     * 折扣卡权益信息
     */
    private List<MeiyeCardRight> discountRightsList;

    /**
     * 礼品卡权益信息
     */
    private List<MeiyeCardRight> giftRightsList;

    /**
     * 普通卡权益信息
     */
    private List<MeiyeCardRight> normalRightsList;

    /**
     * 卡是否展示
     */
    private int wapShow;

    /**
     * 二维码
     */
    private String qrUrlBase64;

    /**
     * 分享二维码
     */
    private String qrUrl;

    /**
     * 卡片详情页链接
     */
    private String detailUrl;

    /**
     * Leaves every list null. getRightsList and getMaxDiscountValue cope with that, but the plain
     * list getters return null until a setter or the Parcel constructor fills them.
     */
    public MeiyeCard() {
    }

    /**
     * Reads in the exact order writeToParcel writes. That order differs from declaration order:
     * onShelve comes right after kdtId, and cardId and prepaidGiftPrice come after wapShow. Each
     * rights list is rebuilt with MeiyeCardRight.CREATOR.
     */
    protected MeiyeCard(Parcel in) {
        this.allDiscount = in.readInt();
        this.allDiscountValue = in.readInt();
        this.available = in.readInt();
        this.cardAlias = in.readString();
        this.cardName = in.readString();
        this.cardPrice = in.readLong();
        this.cardType = in.readInt();
        this.deleted = in.readInt();
        this.description = in.readString();
        this.free = in.readInt();
        this.onShelveDeptNumber = in.readInt();
        this.id = in.readLong();
        this.kdtId = in.readLong();
        this.onShelve = in.readInt();
        this.supportGroup = in.readInt();
        this.prepaidId = in.readLong();
        this.termDays = in.readLong();
        this.wapShow = in.readInt();
        this.cardId = in.readLong();
        this.prepaidGiftPrice = in.readLong();
        this.timesRightsList = in.createTypedArrayList(MeiyeCardRight.CREATOR);
        this.discountRightsList = in.createTypedArrayList(MeiyeCardRight.CREATOR);
        this.giftRightsList = in.createTypedArrayList(MeiyeCardRight.CREATOR);
        this.normalRightsList = in.createTypedArrayList(MeiyeCardRight.CREATOR);
        this.qrUrlBase64 = in.readString();
        this.qrUrl = in.readString();
        this.detailUrl = in.readString();
    }

    /**
     * A new field must be added at the same position here and in the Parcel constructor. The four
     * lists use writeTypedList, which writes each right inline without its class name, so the
     * reader has to supply the element type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.allDiscount);
        dest.writeInt(this.allDiscountValue);
        dest.writeInt(this.available);
        dest.writeString(this.cardAlias);
        dest.writeString(this.cardName);
        dest.writeLong(this.cardPrice);
        dest.writeInt(this.cardType);
        dest.writeInt(this.deleted);
        dest.writeString(this.description);
        dest.writeInt(this.free);
        dest.writeInt(this.onShelveDeptNumber);
        dest.writeLong(this.id);
        dest.writeLong(this.kdtId);
        dest.writeInt(this.onShelve);
        dest.writeInt(this.supportGroup);
        dest.writeLong(this.prepaidId);
        dest.writeLong(this.termDays);
        dest.writeInt(this.wapShow);
        dest.writeLong(this.cardId);
        dest.writeLong(this.prepaidGiftPrice);
        // Each list goes out as a count and then its items, with -1 for a null list.
        // createTypedArrayList turns -1 back into null, so null and empty lists stay distinct
        // after a round trip.
        dest.writeTypedList(this.timesRightsList);
        dest.writeTypedList(this.discountRightsList);
        dest.writeTypedList(this.giftRightsList);
        dest.writeTypedList(this.normalRightsList);
        dest.writeString(this.qrUrlBase64);
        dest.writeString(this.qrUrl);
        dest.writeString(this.detailUrl);
    }

    public int getAllDiscount() {
        return allDiscount;
    }

    public void setAllDiscount(int allDiscount) {
        this.allDiscount = allDiscount;
    }

    public int getAllDiscountValue() {
        return allDiscountValue;
    }

    public void setAllDiscountValue(int allDiscountValue) {
        this.allDiscountValue = allDiscountValue;
    }

    public int getAvailable() {
        return available;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getCardName() {
        return cardName;
    }

    public long getCardPrice() {
        return cardPrice;
    }

    public void setCardPrice(long cardPrice) {
        this.cardPrice = cardPrice;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getKdtId() {
        return kdtId;
    }

    public void setKdtId(long kdtId) {
        this.kdtId = kdtId;
    }

    public int getOnShelve() {
        return onShelve;
    }

    public void setOnShelve(int onShelve) {
        this.onShelve = onShelve;
    }

    public int getOnShelveDeptNumber() {
        return onShelveDeptNumber;
    }

    public void setOnShelveDeptNumber(int onShelveDeptNumber) {
        this.onShelveDeptNumber = onShelveDeptNumber;
    }

    /**
     * @return 电子卡的创建id
     */
    public long getPrepaidId() {
        return prepaidId;
    }

    public void setPrepaidId(long prepaidId) {
        this.prepaidId = prepaidId;
    }

    public int getSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(int supportGroup) {
        this.supportGroup = supportGroup;
    }

    public long getTermDays() {
        return termDays;
    }

    public void setTermDays(long termDays) {
        this.termDays = termDays;
    }

    public List<MeiyeCardRight> getTimesRightsList() {
        return timesRightsList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through the
     * getter and in writeToParcel.
     */
    public void setTimesRightsList(List<MeiyeCardRight> timesRightsList) {
        this.timesRightsList = timesRightsList;
    }

    public List<MeiyeCardRight> getDiscountRightsList() {
        return discountRightsList;
    }

    public void setDiscountRightsList(List<MeiyeCardRight> discountRightsList) {
        this.discountRightsList = discountRightsList;
    }

    public List<MeiyeCardRight> getGiftRightsList() {
        return giftRightsList;
    }

    public void setGiftRightsList(List<MeiyeCardRight> giftRightsList) {
        this.giftRightsList = giftRightsList;
    }

    public List<MeiyeCardRight> getNormalRightsList() {
        return normalRightsList;
    }

    public void setNormalRightsList(List<MeiyeCardRight> normalRightsList) {
        this.normalRightsList = normalRightsList;
    }

    /**
     * 卡片权益：普通权益加礼品权益
     */
    public List<MeiyeCardRight> getRightsList() {
        // Builds a fresh list on each call, with normal rights first and then gift rights; times
        // and discount rights are left out. Adding to or removing from the result leaves the
        // card's own lists unchanged, though the MeiyeCardRight objects are shared. If both lists
        // are null, the result is an empty list, not null.
        List<MeiyeCardRight> rightsList = new ArrayList<MeiyeCardRight>();
        if (normalRightsList != null) {
            rightsList.addAll(normalRightsList);
        }
        if (giftRightsList != null) {
            rightsList.addAll(giftRightsList);
        }
        return rightsList;
    }

    /**
     * 卡片最大折扣，即折扣权益中的最小值，默认 100
     */
    public long getMaxDiscountValue() {
        // 100 is both the start value and the result when there are no discount rights; only
        // values below 100 can replace it.
        long maxDiscountValue = 100;
        if (getDiscountRightsList() != null && getDiscountRightsList().size() > 0) {
            // Keeps the smallest value seen. Example: values 90, 85 and 95 give 85, while a single
            // value of 120 leaves 100 in place.
            for (MeiyeCardRight cardRight : getDiscountRightsList()) {
                if (cardRight.getValue() < maxDiscountValue) {
                    maxDiscountValue = cardRight.getValue();
                }
            }
        }
        return maxDiscountValue;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public int getWapShow() {
        return wapShow;
    }

    public void setWapShow(int wapShow) {
        this.wapShow = wapShow;
    }

    /**
     * 礼品价格
     */
    public long getPrepaidGiftPrice() {
        return prepaidGiftPrice;
    }

    public void setPrepaidGiftPrice(long prepaidGiftPrice) {
        this.prepaidGiftPrice = prepaidGiftPrice;
    }

    public String getQrUrlBase64() {
        return qrUrlBase64;
    }

    public void setQrUrlBase64(String qrUrlBase64) {
        this.qrUrlBase64 = qrUrlBase64;
    }

    /**
     * 二维码
     */
    public String getQrUrl() {
        return qrUrl;
    }

    /**
     * 二维码
     */
    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the same instance as the CREATOR field.
     */
    public static Parcelable.Creator<MeiyeCard> getCREATOR() {
        return CREATOR;
    }

    /**
     * Parcel looks this field up by name. createFromParcel passes the source to the protected
     * Parcel constructor through parseParcel, and newArray sizes the arrays that Parcel's
     * typed-array readers fill.
     */
    public static final Creator<MeiyeCard> CREATOR = new Creator<MeiyeCard>() {
        @Override
        public MeiyeCard createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public MeiyeCard[] newArray(int size) {
            return newTypedArray(size);
        }

        public MeiyeCard parseParcel(Parcel source) {
            return new MeiyeCard(source);
        }

        public MeiyeCard[] newTypedArray(int size) {
            return new MeiyeCard[size];
        }
    };
}
