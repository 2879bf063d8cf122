/*
 * Models a card detail whose rights come as one combined list, memberCardRightsVOList, instead of
 * the four typed lists MeiyeCard keeps, and carries it across Android Parcels. The Parcel
 * constructor and writeToParcel move the fields in one shared order. GoodsSendCardEntity extends
 * that order by appending its own field after this class's last write. isOnShelve and isWapShow
 * turn the int flags into booleans. termDays is an int here, while MeiyeCard holds it as a long.
 */
package com.youzan.meiye.goodsapi.model.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 美业储值卡详情
 */

@Keep
public class MeiyeCardDetail implements Parcelable {
    private int allDiscount;
    private int available;
    private int bindNumber;
    private String cardAlias;
    private long cardId;
    private String cardName;
    private long cardPrice;
    /**
     * 礼品价格
     */
    private long prepaidGiftPrice;
    /**
     * 权益信息
     */
    private List<MeiyeCardRight> memberCardRightsVOList;
    private int cardType;
    private int deleted;
    private String description;
    private int free;
    private long id;
    private long kdtId;
    private int onShelve;
    private long prepaidId;
    private int termDays;
    /**
     * 卡是否展示
     */
    private int wapShow;
    private String qrUrl;
    /**
     * Leaves memberCardRightsVOList null; only the Parcel path starts it as an empty list.
     */
    public MeiyeCardDetail() {
    }

    /**
     * Reads in writeToParcel's order. GoodsSendCardEntity calls this first and then reads its own
     * field, so this class's reads and writes must consume exactly the same bytes.
     */
    protected MeiyeCardDetail(Parcel in) {
        this.allDiscount = in.readInt();
        this.available = in.readInt();
        this.bindNumber = in.readInt();
        this.cardAlias = in.readString();
        this.cardId = in.readLong();
        this.cardName = in.readString();
        this.cardPrice = in.readLong();
        this.prepaidGiftPrice = in.readLong();
        // The list is created before readList runs because readList only appends to it. A null
        // list written by writeList as count -1 reads back as this empty list, so the field is not
        // null after unparceling.
        this.memberCardRightsVOList = new ArrayList<MeiyeCardRight>();
        // writeList stored each element with its class name, so the MeiyeCardRight class loader is
        // passed in to resolve that class and its CREATOR.
        in.readList(this.memberCardRightsVOList, MeiyeCardRight.class.getClassLoader());
        this.cardType = in.readInt();
        this.deleted = in.readInt();
        this.description = in.readString();
        this.free = in.readInt();
        this.id = in.readLong();
        this.kdtId = in.readLong();
        this.onShelve = in.readInt();
        this.prepaidId = in.readLong();
        this.termDays = in.readInt();
        this.wapShow = in.readInt();
        this.qrUrl = in.readString();
    }

    /**
     * Parcel looks up CREATOR on the concrete class. GoodsSendCardEntity declares its own so it is
     * not rebuilt as this base type.
     */
    public static final Creator<MeiyeCardDetail> CREATOR = new Creator<MeiyeCardDetail>() {
        @Override
        public MeiyeCardDetail createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public MeiyeCardDetail[] newArray(int size) {
            return newTypedArray(size);
        }

        public MeiyeCardDetail parseParcel(Parcel source) {
            return new MeiyeCardDetail(source);
        }

        public MeiyeCardDetail[] newTypedArray(int size) {
            return new MeiyeCardDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.allDiscount);
        dest.writeInt(this.available);
        dest.writeInt(this.bindNumber);
        dest.writeString(this.cardAlias);
        dest.writeLong(this.cardId);
        dest.writeString(this.cardName);
        dest.writeLong(this.cardPrice);
        dest.writeLong(this.prepaidGiftPrice);
        // writeList tags each item with its type and, for Parcelables, its class name. That takes
        // more space than writeTypedList, but it lets readList rebuild the items from the stream
        // alone.
        dest.writeList(this.memberCardRightsVOList);
        dest.writeInt(this.cardType);
        dest.writeInt(this.deleted);
        dest.writeString(this.description);
        dest.writeInt(this.free);
        dest.writeLong(this.id);
        dest.writeLong(this.kdtId);
        dest.writeInt(this.onShelve);
        dest.writeLong(this.prepaidId);
        // termDays is an int in this class, so the read side must use readInt to match.
        dest.writeInt(this.termDays);
        dest.writeInt(this.wapShow);
        dest.writeString(this.qrUrl);
    }

    public int getAllDiscount() {
        return allDiscount;
    }

    public void setAllDiscount(int allDiscount) {
        this.allDiscount = allDiscount;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getBindNumber() {
        return bindNumber;
    }

    public void setBindNumber(int bindNumber) {
        this.bindNumber = bindNumber;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public long getCardPrice() {
        return cardPrice;
    }

    public void setCardPrice(long cardPrice) {
        this.cardPrice = cardPrice;
    }

    public long getPrepaidGiftPrice() {
        return prepaidGiftPrice;
    }

    public void setPrepaidGiftPrice(long prepaidGiftPrice) {
        this.prepaidGiftPrice = prepaidGiftPrice;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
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

    public long getPrepaidId() {
        return prepaidId;
    }

    public void setPrepaidId(long prepaidId) {
        this.prepaidId = prepaidId;
    }

    public int getTermDays() {
        return termDays;
    }

    public void setTermDays(int termDays) {
        this.termDays = termDays;
    }

    public int getWapShow() {
        return wapShow;
    }

    public void setWapShow(int wapShow) {
        this.wapShow = wapShow;
    }

    public List<MeiyeCardRight> getMemberCardRightsVOList() {
        return memberCardRightsVOList;
    }

    public void setMemberCardRightsVOList(List<MeiyeCardRight> memberCardRightsVOList) {
        this.memberCardRightsVOList = memberCardRightsVOList;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only 1 means on shelf; 0, 2 or any other value gives false.
     */
    public boolean isOnShelve() {
        return onShelve == 1 ? true : false;
    }

    /**
     * Only 1 means shown; any other value gives false.
     */
    public boolean isWapShow() {
        return wapShow == 1 ? true : false;
    }
}
