/*
 * Parcelable record of one stock entry: a list of MeiyeGoodsSku entries plus ids, price, service
 * duration, counts and a code. writeToParcel and the Parcel constructor must walk the fields in
 * the same order: the list first, then seven longs, then the string. A new field therefore has to
 * go in at the same position on both sides.
 */
package com.youzan.meiye.goodsapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MeiyeGoodsVO implements Parcelable {

    /**
     * Android rebuilds instances and arrays from a Parcel through this field.
     */
    public static final Creator<MeiyeGoodsVO> CREATOR = new Creator<MeiyeGoodsVO>() {

        @Override
        public MeiyeGoodsVO createFromParcel(Parcel source) {
            return new MeiyeGoodsVO(source);
        }

        @Override
        public MeiyeGoodsVO[] newArray(int size) {
            return new MeiyeGoodsVO[size];
        }
    };
    /**
     * May be null. writeTypedList writes a -1 count for null, and createTypedArrayList then reads
     * back null, so null survives the round trip.
     */
    private List<MeiyeGoodsSku> nameList;
    private long goodsId;
    private long price;
    private long serviceDuration;
    private long totalSoldNum; //销售量
    private long skuId;
    private long technicianCount; //技师数量
    private long stockNum;

    private String code;

    /**
     * Empty constructor for building an entry with setters.
     */
    public MeiyeGoodsVO() {

    }

    protected MeiyeGoodsVO(Parcel in) {
        // Read with the element type's CREATOR, matching writeTypedList on the write side. It must
        // come first because it was written first.
        this.nameList = in.createTypedArrayList(MeiyeGoodsSku.CREATOR);
        this.goodsId = in.readLong();
        this.price = in.readLong();
        this.serviceDuration = in.readLong();
        this.totalSoldNum = in.readLong();
        this.skuId = in.readLong();
        this.technicianCount = in.readLong();
        this.stockNum = in.readLong();
        this.code = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the fields are file descriptors, so this returns 0.
        return 0;
    }

    public String getCode() {
        return code;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public List<MeiyeGoodsSku> getNameList() {
        return nameList;
    }

    public long getPrice() {
        return price;
    }

    public long getServiceDuration() {
        return serviceDuration;
    }

    public long getSkuId() {
        return skuId;
    }

    public long getStockNum() {
        return stockNum;
    }

    public long getTechnicianCount() {
        return technicianCount;
    }

    public long getTotalSoldNum() {
        return totalSoldNum;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setNameList(List<MeiyeGoodsSku> nameList) {
        this.nameList = nameList;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setServiceDuration(long serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setStockNum(long stockNum) {
        this.stockNum = stockNum;
    }

    public void setTechnicianCount(long technicianCount) {
        this.technicianCount = technicianCount;
    }

    public void setTotalSoldNum(long totalSoldNum) {
        this.totalSoldNum = totalSoldNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout the Parcel constructor reads. The longs are
        // positional, so swapping two of them silently swaps their values.
        dest.writeTypedList(this.nameList);
        dest.writeLong(this.goodsId);
        dest.writeLong(this.price);
        dest.writeLong(this.serviceDuration);
        dest.writeLong(this.totalSoldNum);
        dest.writeLong(this.skuId);
        dest.writeLong(this.technicianCount);
        dest.writeLong(this.stockNum);
        dest.writeString(this.code);
    }
}
