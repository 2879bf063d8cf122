/*
 * Adds a promotion amount, an operate amount and a type description to the base order fields. Gson
 * can fill it from JSON, and it can be passed between Android components as a Parcelable. The
 * superclass writes and reads its fields first, then the three fields here follow, so both sides
 * must keep the same order.
 */
package com.youzan.meiye.orderapi.model.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.youzan.meiye.orderapi.model.base.OrderBaseEntity;

/**
 * 服务端返回订单列表对象
 */
@Keep
public class OrderListEntity extends OrderBaseEntity {

    @SerializedName("promotionPrice")
    public long promotionPrice;

    @SerializedName("operatePrice")
    public long operatePrice;

    @SerializedName("typeDesc")
    public String typeDesc;

    public OrderListEntity() {

    }

    /**
     * Calls super(in) before reading its own fields because writeToParcel writes the base part
     * first; reading in another order would shift every value.
     */
    protected OrderListEntity(Parcel in) {
        super(in);
        this.promotionPrice = in.readLong();
        this.operatePrice = in.readLong();
        this.typeDesc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.promotionPrice);
        dest.writeLong(this.operatePrice);
        dest.writeString(this.typeDesc);
    }

    public static final Parcelable.Creator<OrderListEntity> CREATOR = new Parcelable.Creator<OrderListEntity>() {
        @Override
        public OrderListEntity createFromParcel(Parcel source) {
            return new OrderListEntity(source);
        }

        @Override
        public OrderListEntity[] newArray(int size) {
            return new OrderListEntity[size];
        }
    };
}
