/*
 * Carries an order-creation request: order number, type codes, buyer, promotions, line items and
 * several remarks. It is built through one of three constructors and copied across Android
 * components as a Parcelable. Two constructors fix type to 3 or 2, and the third takes type as an
 * argument. getOrderPromotionEntity picks an order-level promotion out of the promotions list. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.youzan.meiye.orderapi.model.create.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.youzan.meiye.orderapi.model.item.OrderBuyerEntity;
import com.youzan.meiye.orderapi.model.item.OrderItemEntity;
import com.youzan.meiye.orderapi.model.item.OrderPromotionEntity;

import java.util.ArrayList;
import java.util.List;

@Keep
public class OrderSaveEntity implements Parcelable {
    public static final Parcelable.Creator<OrderSaveEntity> CREATOR = new Parcelable.Creator<OrderSaveEntity>() {
        @Override
        public OrderSaveEntity[] newArray(int size) {
            return new OrderSaveEntity[size];
        }

        @Override
        public OrderSaveEntity createFromParcel(Parcel source) {
            return new OrderSaveEntity(source);
        }
    };
    /**
     * 交易单号
     */
    public String orderNo;


    /**
     * 下订单类型
     */
    public int type;

    /**
     * 下订单订单类型
     */
    public int sourceType;

    /**
     * 买家信息
     */
    public OrderBuyerEntity buyer;

    /**
     * 营销
     */
    public List<OrderPromotionEntity> promotions;

    /**
     * 订单明细商品集合
     */
    public List<OrderItemEntity> orderItems;


    /**
     * 下单备注
     */
    public String remark;

    /**
     * 预约单编号
     */
    public String reserveOrderNo;

    /**
     * 买家备注
     */
    public String buyerMemo;

    public OrderSaveEntity() {
    }

    //type 为3时
    public OrderSaveEntity(int sourceType, long guestId, long staffId) {
        // Builds a minimal order: the buyer is made only from guestId, and the item list holds one
        // element made only from staffId. Promotions, orderNo and all remarks stay null.
        this.type = 3;
        this.sourceType = sourceType;
        OrderBuyerEntity mOrderBuyerEntity = new OrderBuyerEntity(guestId);
        this.buyer = mOrderBuyerEntity;
        List<OrderItemEntity> orderItemEntities = new ArrayList<>();
        orderItemEntities.add(new OrderItemEntity(staffId));
        this.orderItems = orderItemEntities;
    }

    //type 为2时
    public OrderSaveEntity(int sourceType, String remark, OrderBuyerEntity buyer, List<OrderItemEntity> orderItems) {
        // Stores the caller's buyer and item list by reference rather than copying them, so later
        // changes to that list show in this request.
        this.type = 2;
        this.remark = remark;
        this.sourceType = sourceType;
        this.buyer = buyer;
        this.orderItems = orderItems;
    }

    /**
     * General form: every field except reserveOrderNo and buyerMemo comes from the caller, type
     * included.
     */
    public OrderSaveEntity(int sourceType, int type, String remark, String orderNo, OrderBuyerEntity buyer, List<OrderPromotionEntity> promotions, List<OrderItemEntity> orderItems) {
        this.type = type;
        this.remark = remark;
        this.sourceType = sourceType;
        this.orderNo = orderNo;
        this.buyer = buyer;
        this.promotions = promotions;
        this.orderItems = orderItems;
    }


    /**
     * Mirrors writeToParcel field by field. A list written as null by writeTypedList comes back
     * null from createTypedArrayList. The buyer is read with its own class's loader.
     */
    protected OrderSaveEntity(Parcel in) {
        this.reserveOrderNo = in.readString();
        this.orderNo = in.readString();
        this.type = in.readInt();
        this.remark = in.readString();
        this.buyerMemo = in.readString();
        this.sourceType = in.readInt();
        this.buyer = in.readParcelable(OrderBuyerEntity.class.getClassLoader());
        this.promotions = in.createTypedArrayList(OrderPromotionEntity.CREATOR);
        this.orderItems = in.createTypedArrayList(OrderItemEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the first promotion whose isOrderLevelPromotion() is true, scanning in list order. A
     * null list or no match yields null. For example, with promotions [item-level, order-level A,
     * order-level B] it returns A.
     */
    public OrderPromotionEntity getOrderPromotionEntity() {
        if (promotions != null) {
            for (OrderPromotionEntity orderPromotionEntity : promotions) {
                if (orderPromotionEntity.isOrderLevelPromotion()) {
                    return orderPromotionEntity;
                }
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.reserveOrderNo);
        dest.writeString(this.orderNo);
        dest.writeInt(this.type);
        dest.writeString(this.remark);
        dest.writeString(this.buyerMemo);
        dest.writeInt(this.sourceType);
        dest.writeParcelable(this.buyer, flags);
        dest.writeTypedList(this.promotions);
        dest.writeTypedList(this.orderItems);
    }
}
