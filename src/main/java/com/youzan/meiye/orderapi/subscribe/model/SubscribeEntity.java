/*
 * Detail of one reservation order as the server returns it: customer and guest data, arrival time
 * and duration, payment and cancellation state, reserved items, coupon use and companion-group
 * fields. Boolean helpers turn numeric codes into flags, while getGuestNameFix and getOrderRealPay
 * build display strings. The object is parcelled field by field, with the member, coupon and
 * companion-info objects nested as Parcelables and the items as a typed list. The Parcel
 * constructor and writeToParcel must keep the same order.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.orderapi.coupon.model.CouponInfo;
import com.youzan.meiye.orderapi.model.item.OrderBuyerEntity;
import com.youzan.meiye.orderapi.model.item.OrderOutBizExtInfoEntity;

import java.util.List;

/**
 * 服务端版本预约订单详情
 */
@Keep
public class SubscribeEntity implements Parcelable {

    public long yzUid;

    public long deptId;

    // 订单ID
    public String orderNo;

    // 顾客手机号
    public String mobile;

    // 顾客姓名
    public String guestName;

    // 客户数
    public int guestNum;

    // 到店时间
    public long arriveAt;

    // 预约服务时长
    public int reserveServiceDuration;

    // 预约取消时间
    public long cancelAt;

    public long billedAt;

    // 订单金额
    public long realPay;

    // 订单备注
    public String remark;

    // 取消原因
    public String cancelReason;

    // 订单支付状态
    public int payStatus;

    // 预约状态
    public int reserveStatus;

    // 预约类型
    public int reserveType;

    // 取消来源
    public int cancelSource;

    /**
     * 预约来源, 2 为线上预约
     */
    public int fromSource;

    // 会员信息
    public OrderBuyerEntity customerDTO;

    // 预约项目列表
    public List<ReserveItem> reserveItems;

    // 优惠券支付金额
    public long couponPay;

    // 使用的优惠券券码
    public String couponNo;
    // 使用的优惠券信息
    public CouponInfo couponInfo;

    // 外部业务类型
    public int outBizType;

    // 同行组订单ID
    public String outBizNo;

    // 同行人订单状态
    public int outBizState;

    // 同行人外部业务辅助信息
    public OrderOutBizExtInfoEntity outBizInfo;

    // 是否是同一手机号 1是
    public int samePhoneWithYzUid;

    /**
     * Defaults guestNum to 1. Gson calls this constructor when deserializing, so JSON without a
     * guest count still yields 1, while the Parcel constructor overwrites it with the parcelled
     * value.
     */
    public SubscribeEntity() {
        this.guestNum = 1;
    }

    /**
     * True only when payStatus is exactly 30; the default 0 gives false.
     */
    public boolean isPaid() {
        return this.payStatus == 30;
    }

    /**
     * True only for reserveType 300.
     */
    public boolean isFastReserve() {
        return this.reserveType == 300;
    }

    /**
     * True for outBizType 102, 103 or 104; 101 or the default 0 gives false.
     */
    public boolean isTogetherOrder() {
        return outBizType == 102
                || outBizType == 103
                || outBizType == 104;
    }

    public boolean isOnlineSubscribe() {
        return this.fromSource == 2;
    }

    /**
     * Passes realPay to AmountUtil.formatYuan, where the formatting rule lives.
     */
    public String getOrderRealPay() {
        return AmountUtil.formatYuan(realPay);
    }

    /**
     * Appends the member name in parentheses only when a member is attached, samePhoneWithYzUid is
     * 1, and the member name is non-empty and differs from guestName. For example, guestName "Ann"
     * with member name "Anna" gives "Ann(Anna)". A matching name or any other flag value returns
     * guestName alone, and a null guestName is concatenated as "null".
     */
    public String getGuestNameFix() {
        String fixName = "";
        if(customerDTO != null) {
            if(samePhoneWithYzUid == 1) {
                String memberName = customerDTO.memberName;
                if(!TextUtils.isEmpty(memberName) && !memberName.equals(guestName)) {
                    fixName = "(" + memberName + ")";
                }
            }
        }
        return guestName + fixName;
    }

    protected SubscribeEntity(Parcel in) {
        this.yzUid = in.readLong();
        this.deptId = in.readLong();
        this.orderNo = in.readString();
        this.mobile = in.readString();
        this.guestName = in.readString();
        this.guestNum = in.readInt();
        this.arriveAt = in.readLong();
        this.reserveServiceDuration = in.readInt();
        this.cancelAt = in.readLong();
        this.billedAt = in.readLong();
        this.realPay = in.readLong();
        this.remark = in.readString();
        this.cancelReason = in.readString();
        this.payStatus = in.readInt();
        this.reserveStatus = in.readInt();
        this.reserveType = in.readInt();
        this.cancelSource = in.readInt();
        this.fromSource = in.readInt();
        // Each nested Parcelable is read with its own class's loader so the Parcel can instantiate
        // the class name it stored; an object written as null by writeParcelable reads back as
        // null.
        this.customerDTO = in.readParcelable(OrderBuyerEntity.class.getClassLoader());
        // Items are rebuilt through ReserveItem.CREATOR, which in turn rebuilds each item's SKU
        // list.
        this.reserveItems = in.createTypedArrayList(ReserveItem.CREATOR);
        this.couponPay = in.readLong();
        this.couponNo = in.readString();
        this.couponInfo = in.readParcelable(CouponInfo.class.getClassLoader());
        this.outBizType = in.readInt();
        this.outBizNo = in.readString();
        this.outBizState = in.readInt();
        this.outBizInfo = in.readParcelable(OrderOutBizExtInfoEntity.class.getClassLoader());
        this.samePhoneWithYzUid = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.yzUid);
        dest.writeLong(this.deptId);
        dest.writeString(this.orderNo);
        dest.writeString(this.mobile);
        dest.writeString(this.guestName);
        dest.writeInt(this.guestNum);
        dest.writeLong(this.arriveAt);
        dest.writeInt(this.reserveServiceDuration);
        dest.writeLong(this.cancelAt);
        dest.writeLong(this.billedAt);
        dest.writeLong(this.realPay);
        dest.writeString(this.remark);
        dest.writeString(this.cancelReason);
        dest.writeInt(this.payStatus);
        dest.writeInt(this.reserveStatus);
        dest.writeInt(this.reserveType);
        dest.writeInt(this.cancelSource);
        dest.writeInt(this.fromSource);
        dest.writeParcelable(this.customerDTO, flags);
        dest.writeTypedList(this.reserveItems);
        dest.writeLong(this.couponPay);
        dest.writeString(this.couponNo);
        dest.writeParcelable(this.couponInfo, flags);
        dest.writeInt(this.outBizType);
        dest.writeString(this.outBizNo);
        dest.writeInt(this.outBizState);
        dest.writeParcelable(this.outBizInfo, flags);
        dest.writeInt(this.samePhoneWithYzUid);
    }

    public static final Parcelable.Creator<SubscribeEntity> CREATOR = new Parcelable.Creator<SubscribeEntity>() {
        @Override
        public SubscribeEntity createFromParcel(Parcel source) {
            return new SubscribeEntity(source);
        }

        @Override
        public SubscribeEntity[] newArray(int size) {
            return new SubscribeEntity[size];
        }
    };
}
