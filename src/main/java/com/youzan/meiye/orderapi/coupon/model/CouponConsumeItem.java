/*
 * Describes one product or service that a coupon applies to, as an id and a name, and moves it
 * across Android Parcels. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, so both must change together.
 */
package com.youzan.meiye.orderapi.coupon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 注意，不可修改。
 * 属性名和具体序列化后的json key
 */

@Keep
public class CouponConsumeItem implements Parcelable {
    /**
     * 商品或服务Id
     */
    public long consumeId;

    /**
     * 商品或服务的名字
     */
    public String consumeAlias;


    public static final Creator<CouponConsumeItem> CREATOR = new Creator<CouponConsumeItem>() {
        @Override
        public CouponConsumeItem createFromParcel(Parcel source) {
            return new CouponConsumeItem(source);
        }

        @Override
        public CouponConsumeItem[] newArray(int size) {
            return new CouponConsumeItem[size];
        }
    };

    public CouponConsumeItem() {
    }


    /**
     * Reads consumeId and then consumeAlias, matching the long-then-string order of writeToParcel.
     * A mismatch would shift every later field read from the same Parcel, for example inside
     * CouponInfo's lists.
     */
    protected CouponConsumeItem(Parcel in) {
        this.consumeId = in.readLong();
        this.consumeAlias = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.consumeId);
        dest.writeString(this.consumeAlias);
    }
}
