/*
 * One reserved item in an order's detail: item and goods ids, quantity, prices, SKU attributes,
 * promotion data, an assigned technician, tags and an image. It also derives display values: the
 * name joined with its SKU values, the first tag, and the promotion amount per unit and for the
 * whole quantity. The object is parcelled with nested ReserveItemSku entries, and the read and
 * write orders must stay identical.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 订单详情中预约项目
 */
@Keep
public class ReserveItem implements Parcelable {

    // 预约项目标记Id
    public String reserveItemId;
    // 预约项目Id
    public long itemId;
    // 预约项目类型
    public int itemType;
    // 商品数量
    public int num;
    // 商品Id
    public long goodsId;
    // 商品规格Id
    public long skuId;
    // 商品属性
    @SerializedName("skuList")
    public List<ReserveItemSku> skuList;
    // 预约商品名称
    @SerializedName("itemName")
    public String itemName;
    // 商品原价
    @SerializedName("originPrice")
    public long originPrice;
    // 实付价格
    @SerializedName("realPay")
    public long realPay;
    // 促销信息
    public long promotionId;
    public String promotionCardNo;
    public int promotionType;
    public int promotionValue;
    public String promotionName;

    /**
     * Private and without a serialized name, so Gson fills it from a JSON key "promotionPrice";
     * outside code reads it only through the two getters below.
     */
    private long promotionPrice;

    // 技师信息
    public long technicianId;
    public String technicianName;
    // 商品标签
    public List<String> tags;

    @SerializedName("imageUrl")
    public String imageUrl;

    public ReserveItem() {
    }

    /**
     * Needs both a positive id and a non-empty name; an id of 5 with a null name gives false.
     */
    public boolean hasTechInfo() {
        return this.technicianId > 0 && !TextUtils.isEmpty(this.technicianName);
    }

    /**
     * Starts from itemName, or from "" if it is null, and appends " | " plus each SKU value in
     * list order. For example, "Facial" with SKU values "60min" and "Large" gives "Facial | 60min
     * | Large", and with a null name the result starts with " | ". A null SKU value appears as the
     * text "null" through string concatenation.
     */
    public String getItemNameWithSku() {
        String itemNameWithSku;

        if (this.itemName == null) {
            itemNameWithSku = "";
        } else {
            itemNameWithSku = this.itemName;
        }
        if (skuList != null) {
            for (ReserveItemSku sku : skuList) {
                itemNameWithSku += " | " + sku.value;
            }
        }

        return itemNameWithSku;
    }

    /**
     * Returns "" for a null or empty tag list, otherwise the first tag.
     */
    public String getFirstTag() {
        if(tags != null && tags.size() > 0) {
            return tags.get(0);
        }
        return "";
    }

    /**
     * Multiplies the unit promotion amount by num in long arithmetic, for example 500 × 3 = 1500;
     * a num of 0 gives 0.
     */
    public long getTotalPromotionPrice() {
        return this.promotionPrice * this.num;
    }

    public long getUnitPromotionPrice() {
        return this.promotionPrice;
    }

    /**
     * promotionPrice is read right after realPay, not in field declaration order, to match
     * writeToParcel; skuList and tags come back null if they were written as null.
     */
    protected ReserveItem(Parcel in) {
        this.reserveItemId = in.readString();
        this.itemId = in.readLong();
        this.itemType = in.readInt();
        this.num = in.readInt();
        this.goodsId = in.readLong();
        this.skuId = in.readLong();
        this.skuList = in.createTypedArrayList(ReserveItemSku.CREATOR);
        this.itemName = in.readString();
        this.originPrice = in.readLong();
        this.realPay = in.readLong();
        this.promotionPrice = in.readLong();
        this.promotionId = in.readLong();
        this.promotionCardNo = in.readString();
        this.promotionType = in.readInt();
        this.promotionValue = in.readInt();
        this.promotionName = in.readString();
        this.technicianId = in.readLong();
        this.technicianName = in.readString();
        this.tags = in.createStringArrayList();
        this.imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.reserveItemId);
        dest.writeLong(this.itemId);
        dest.writeInt(this.itemType);
        dest.writeInt(this.num);
        dest.writeLong(this.goodsId);
        dest.writeLong(this.skuId);
        dest.writeTypedList(this.skuList);
        dest.writeString(this.itemName);
        dest.writeLong(this.originPrice);
        dest.writeLong(this.realPay);
        dest.writeLong(this.promotionPrice);
        dest.writeLong(this.promotionId);
        dest.writeString(this.promotionCardNo);
        dest.writeInt(this.promotionType);
        dest.writeInt(this.promotionValue);
        dest.writeString(this.promotionName);
        dest.writeLong(this.technicianId);
        dest.writeString(this.technicianName);
        dest.writeStringList(this.tags);
        dest.writeString(this.imageUrl);
    }

    public static final Parcelable.Creator<ReserveItem> CREATOR = new Parcelable.Creator<ReserveItem>() {
        @Override
        public ReserveItem createFromParcel(Parcel source) {
            return new ReserveItem(source);
        }

        @Override
        public ReserveItem[] newArray(int size) {
            return new ReserveItem[size];
        }
    };
}
