/*
 * Holds a coupon's code, state, pricing, validity window, applicable product, service and card
 * lists, department ids and error message. It is passed between components through a Parcel.
 * writeToParcel and the Parcel constructor form one fixed field order. The nested lists use
 * CouponConsumeItem.CREATOR, so that class's own field order is part of this layout too.
 */
package com.youzan.meiye.orderapi.coupon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * 优惠券基础信息
 */

@Keep
public class CouponInfo implements Parcelable {
    /**
     * 优惠券码
     */
    public String couponNo;
    /**
     * 优惠券状态
     */
    public int status;
    /**
     * 卡券名称
     */
    public String name;
    /**
     * 卡券类型
     */
    public int couponType;

    /**优惠券计价方式*/
    public int valueType;

    /**卡券计价金额*/
    public long value;

    /*
    * 最低消费金额
    * */
    public long leastConsume;

    /**券有效期-结束时间*/
    public long validEnd; 

    /**券有效期-开始时间*/
    public long validStart;

    /**次卡商品可见范围*/
    public ArrayList<CouponConsumeItem> productList;

    /**次卡服务可见范围*/
    public ArrayList<CouponConsumeItem> serviceList;

    /**次卡项目可见范围*/
    public ArrayList<CouponConsumeItem> cardList;

    /**券包含的部门id*/
    public long[]  selectDeptIds; 

    /**
     * 卡券信息错误提示
     */
    public String couponErrMessage;

	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here is the contract with the Parcel constructor below. Note that
     * serviceList is written before productList, which is the reverse of the order the fields are
     * declared in. Any new field must be added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponNo);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeInt(this.couponType);
        dest.writeInt(this.valueType);
        dest.writeLong(this.value);
        dest.writeLong(this.leastConsume);
        dest.writeLong(this.validEnd);
        dest.writeLong(this.validStart);
        // writeTypedList and writeLongArray accept null and write a negative length for it. The
        // matching createTypedArrayList and createLongArray then return null, so null lists and
        // arrays survive the round trip as null, not as empty.
        dest.writeTypedList(this.serviceList);
        dest.writeTypedList(this.productList);
        dest.writeTypedList(this.cardList);
        dest.writeLongArray(this.selectDeptIds);
        dest.writeString(this.couponErrMessage);

    }

    public CouponInfo() {

    }
    /**
     * Fills only the name, price value and code. Every other field stays at its default: 0 for
     * numbers and null for strings, lists and the department id array.
     */
    public CouponInfo(String couponName, long couponPrice, String couponNo){
        this.name = couponName;
        this.value = couponPrice;
        this.couponNo = couponNo;
    }

    protected CouponInfo(Parcel in) {
        this.couponNo = in.readString();
        this.status = in.readInt();
        this.name = in.readString();
        this.couponType = in.readInt();
        this.valueType = in.readInt();
        this.value = in.readLong();
        this.leastConsume = in.readLong();
        this.validEnd = in.readLong();
        this.validStart = in.readLong();
        // Reads the lists in the same service, product, card order used when writing. Swapping
        // these lines would silently put services into productList and products into serviceList.
        this.serviceList = in.createTypedArrayList(CouponConsumeItem.CREATOR);
        this.productList = in.createTypedArrayList(CouponConsumeItem.CREATOR);
        this.cardList = in.createTypedArrayList(CouponConsumeItem.CREATOR);
        this.selectDeptIds = in.createLongArray();
        this.couponErrMessage = in.readString();
    }

    public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };
}
