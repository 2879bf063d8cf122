/*
 * Represents one order as parsed from JSON by Gson, using the @SerializedName keys, and moves it
 * between components through a Parcel. It derives display values from its raw fields. The order
 * state selects the status text. isPaid chooses whether totalPay or realPay is shown. The
 * outBizType and outBizExtInfo fields drive the group-buy labels, prices and titles. The string
 * helpers read resources through AppHolder, so they need the application context to be set. The
 * amount fields are in fen (cents) and are formatted through AmountUtil.
 */
package com.youzan.meiye.orderapi.model.base;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.orderapi.ResourceIds;
import com.youzan.meiye.orderapi.model.item.OrderBuyerEntity;
import com.youzan.meiye.orderapi.model.item.OrderItemEntity;
import com.youzan.meiye.orderapi.model.item.OrderOutBizExtInfoEntity;
import com.youzan.meiye.orderapi.model.item.OrderPromotionEntity;

import java.util.ArrayList;

@Keep
public class OrderBaseEntity implements Parcelable {

    /**
     * 订单号
     */
    @SerializedName("orderNo")
    public String orderNo;

    /**
     * 预定订单编号
     */
    @SerializedName("reserveOrderNo")
    public String reserveOrderNo;

    /**
     * 订单状态
     */
    @SerializedName("orderState")
    public int orderState;

    /**
     * 订单类型
     */
    @SerializedName("type")
    public int type;

    /**
     * 操作人
     */
    @SerializedName("cashierName")
    public String cashierName;

    /**
     * 操作人id
     */
    @SerializedName("cashierId")
    public long cashierId;

    /**
     * 备注
     */
    @SerializedName("remark")
    public String remark;

    /**
     * 原价总额，分
     */
    @SerializedName("originPrice")
    public long originPrice;

    /**
     * 应缴，分
     */
    @SerializedName("totalPay")
    public long totalPay;

    /**
     * 定金
     */
    @SerializedName("reservePay")
    public long reservePay;

    /**
     * 实缴，分
     */
    @SerializedName("realPay")
    public long realPay;

    /**
     * 运费，分
     */
    @SerializedName("shipPay")
    public long shipPay;

    /**
     * 买家留言
     */
    @SerializedName("buyerMemo")
    public String buyerMemo;

    /**
     * 是否分账完全
     */
    @SerializedName("fitFlag")
    public int fitFlag;

    /**
     * 预留三方状态
     */
    @SerializedName("outBizState")
    public int outBizState;

    /**
     * 预留三方类型, 如果是拼团就对应拼团类型
     */
    @SerializedName("outBizType")
    public int outBizType;

    /**
     * 预留三方业务号
     */
    @SerializedName("outBizNo")
    public String outBizNo;

    /**
     * 预定时间戳
     */
    @SerializedName("reserveTime")
    public long reserveTime;

    /**
     * 支付完成时间
     */
    @SerializedName("payTime")
    public long payTime;

    /**
     * 完成时间
     */
    @SerializedName("finishTime")
    public long finishTime;

    /**
     * 订单创建时间
     */
    @SerializedName("createTime")
    public long createTime;

    /**
     * 订单自动取消时间
     */
    @SerializedName("expireTime")
    public long expireTime;

    /**
     * 订单发货时间
     */
    @SerializedName("shipTime")
    public long shipTime;

    /**
     * 订单项
     */
    @SerializedName("orderItems")
    public ArrayList<OrderItemEntity> orderItems;

    /**
     * 订单级活动
     */
    @SerializedName("promotions")
    public ArrayList<OrderPromotionEntity> promotions;

    /**
     * 买家信息
     */
    @SerializedName("buyer")
    public OrderBuyerEntity buyer;

    /**
     * Source for every group-buy helper below: it supplies the group size, the user's role, and
     * the leader and follower prices. When it is null, those helpers return an empty string or 0.
     */
    @SerializedName("outBizExtInfo")
    public OrderOutBizExtInfoEntity outBizExtInfo;

    public OrderBaseEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The nested buyer and
     * outBizExtInfo are read with their own class loaders and come back null when null was
     * written.
     */
    protected OrderBaseEntity(Parcel in) {
        orderNo = in.readString();
        reserveOrderNo = in.readString();
        orderState = in.readInt();
        type = in.readInt();
        cashierName = in.readString();
        cashierId = in.readLong();
        remark = in.readString();
        originPrice = in.readLong();
        totalPay = in.readLong();
        reservePay = in.readLong();
        realPay = in.readLong();
        shipPay = in.readLong();
        buyerMemo = in.readString();
        fitFlag = in.readInt();
        outBizState = in.readInt();
        outBizType = in.readInt();
        outBizNo = in.readString();
        reserveTime = in.readLong();
        payTime = in.readLong();
        finishTime = in.readLong();
        createTime = in.readLong();
        expireTime = in.readLong();
        shipTime = in.readLong();
        orderItems = in.createTypedArrayList(OrderItemEntity.CREATOR);
        promotions = in.createTypedArrayList(OrderPromotionEntity.CREATOR);
        buyer = in.readParcelable(OrderBuyerEntity.class.getClassLoader());
        outBizExtInfo = in.readParcelable(OrderOutBizExtInfoEntity.class.getClassLoader());
    }

    /**
     * The flags are passed on to the nested Parcelables. The typed lists use each element's own
     * writeToParcel through their CREATOR pairing on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNo);
        dest.writeString(reserveOrderNo);
        dest.writeInt(orderState);
        dest.writeInt(type);
        dest.writeString(cashierName);
        dest.writeLong(cashierId);
        dest.writeString(remark);
        dest.writeLong(originPrice);
        dest.writeLong(totalPay);
        dest.writeLong(reservePay);
        dest.writeLong(realPay);
        dest.writeLong(shipPay);
        dest.writeString(buyerMemo);
        dest.writeInt(fitFlag);
        dest.writeInt(outBizState);
        dest.writeInt(outBizType);
        dest.writeString(outBizNo);
        dest.writeLong(reserveTime);
        dest.writeLong(payTime);
        dest.writeLong(finishTime);
        dest.writeLong(createTime);
        dest.writeLong(expireTime);
        dest.writeLong(shipTime);
        dest.writeTypedList(orderItems);
        dest.writeTypedList(promotions);
        dest.writeParcelable(buyer, flags);
        dest.writeParcelable(outBizExtInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderBaseEntity> CREATOR = new Creator<OrderBaseEntity>() {
        @Override
        public OrderBaseEntity createFromParcel(Parcel in) {
            return new OrderBaseEntity(in);
        }

        @Override
        public OrderBaseEntity[] newArray(int size) {
            return new OrderBaseEntity[size];
        }
    };

    /**
     * Adds up num over every order item. For example, items with num 2 and 3 give 5. A null item
     * list gives 0.
     */
    public int getOrderItemNumSum() {
        int sum = 0;
        if (orderItems != null) {
            for (OrderItemEntity item: orderItems) {
                sum += item.num;
            }
        }
        return sum;
    }

    /**
     * Returns the first promotion that reports itself as order-level. It returns null when the
     * list is null or when no promotion matches, so callers must check for null.
     */
    public OrderPromotionEntity getOrderLevelPromotion() {
        if (promotions != null) {
            for (OrderPromotionEntity entity : promotions) {
                if (entity.isOrderLevelPromotion()) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * A paid order shows totalPay and an unpaid one shows realPay. For example, with orderState
     * 40, totalPay 5000 and realPay 3000, the value shown is formatYuan(5000).
     */
    public String getOrderMoneyByStatus() {
        return isPaid() ? getOrderSumMoney() : getOrderLeftMoney();
    }

    private String getOrderLeftMoney() {
        return AmountUtil.formatYuan(realPay);
    }

    private String getOrderSumMoney() {
        return AmountUtil.formatYuan(totalPay);
    }

    public String getOrderStatusStr() {
        StringBuilder builder = new StringBuilder();
        int statusResId;

        // State 99 maps to the cancel text and 40 to completed. 34 maps to delivered. 32 maps to
        // waiting-for-delivery only when type is 8, and to paid otherwise. Every other state,
        // including 30, falls to the waiting-for-payment text.
        switch (orderState) {
            case 99:
                statusResId = ResourceIds.StringIds.order_status_cancel;
                break;
            case 32:
                // 待发货
                if (type == 8) {
                    statusResId = ResourceIds.StringIds.order_status_wait_deliver;
                } else {
                    statusResId = ResourceIds.StringIds.order_status_paied;
                }
                break;
            case 40:
                statusResId = ResourceIds.StringIds.order_status_completed;
                break;
            case 34:
                statusResId = ResourceIds.StringIds.order_status_delivered;
                break;
            default:
                statusResId = ResourceIds.StringIds.order_status_wait_paied;
                break;
        }
        Resources resources = AppHolder.getInstance().getContext().getResources();
        String statusStr = resources.getString(statusResId);

        String subStatusStr = "";
        // 目前仅拼团有子状态
        if (outBizType == 101) {
            switch (outBizState) {
                case 1:
                    subStatusStr = resources.getString(ResourceIds.StringIds.order_group_waitting);
                    break;
                case 2:
                    subStatusStr = resources.getString(ResourceIds.StringIds.order_group_finish);
                    break;
                case 3:
                    subStatusStr = resources.getString(ResourceIds.StringIds.order_group_failure);
                    break;
                default:
                    break;
            }
        }

        // 待支付订单不显示子状态
        if (orderState == 30) {
            subStatusStr = "";
        }

        builder.append(statusStr);
        // The sub-status goes on a second line only when it is non-empty. For example, state 40
        // with outBizType 101 and outBizState 2 gives the completed text, a newline, and then the
        // group-finished text.
        if (!TextUtils.isEmpty(subStatusStr)) {
            builder.append("\n").append(subStatusStr);
        }

        return builder.toString();
    }

    // region: 拼团相关
    /**
     * 是否是拼团订单
     * 拼团类型订单：102、103、104
     */
    public boolean isTogetherOrder() {
        // Returns true only for outBizType 102, 103 or 104. getTotalPrice and
        // getTogetherPromotionNameWithPeopleNum depend on this check.
        return outBizType == 102
                || outBizType == 103
                || outBizType == 104;
    }
    /**
     * 得到拼团标签显示内容
     * @param isDetailView 是否是详情页
     */
    public String getTogetherLabel(boolean isDetailView) {
        // Returns an empty label when outBizExtInfo is null. Otherwise it places togetherPeople
        // into the detail-page format or the list format, depending on isDetailView.
        String label = "";
        if (outBizExtInfo != null) {
            String showFormat = isDetailView?
                    AppHolder.getInstance().getString(ResourceIds.StringIds.order_together_total_format) :
                    AppHolder.getInstance().getString(ResourceIds.StringIds.order_together_format);
            label = String.format(showFormat, outBizExtInfo.togetherPeople);
        }
        return label;
    }

    /**
     * 群团价
     */
    public long getTogetherPrice() {
        // userRole 1 uses leaderPaymentPrice and userRole 2 uses followerPaidPrice. Any other
        // role, or a missing outBizExtInfo, gives 0.
        if (outBizExtInfo != null) {
            if (outBizExtInfo.userRole == 1) {
                //1-团长
                return outBizExtInfo.leaderPaymentPrice;
            } else if (outBizExtInfo.userRole == 2) {
                //2-团员
                return outBizExtInfo.followerPaidPrice;
            }
        }
        return 0;
    }

    /**
     * 受群团价影响实缴
     */
    public String getTotalPrice() {
        String totalPrice = "";
        // For a group-buy order that has outBizExtInfo and is paid, role 1 adds the group price to
        // totalPay and role 2 subtracts it. For example, totalPay 10000 with followerPaidPrice
        // 2000 gives formatYuan(8000). When unpaid, both roles show realPay. Other roles and
        // non-group orders fall back to getOrderMoneyByStatus.
        if (isTogetherOrder() && outBizExtInfo != null) {
            if (outBizExtInfo.userRole == 1) {
                //1-团长
                totalPrice = AmountUtil.formatYuan(isPaid() ?
                        totalPay + getTogetherPrice() : realPay);
            } else if (outBizExtInfo.userRole == 2) {
                //2-团员
                totalPrice = AmountUtil.formatYuan(isPaid() ?
                        totalPay - getTogetherPrice() : realPay);
            } else {
                totalPrice = getOrderMoneyByStatus();
            }
        } else {
            totalPrice = getOrderMoneyByStatus();
        }
        return totalPrice;
    }

    /**
     * 拼团金额
     * @param withUnit 是否带单位
     */
    public String getTogetherPriceStr(boolean withUnit) {
        // Both branches format the same role-based price from getTogetherPrice, so a missing
        // outBizExtInfo formats 0. withUnit only switches between the AmountUtil formatter that
        // adds a unit and the one that does not.
        return withUnit ?
                AmountUtil.formatAmountWithUnit(getTogetherPrice()) :
                AmountUtil.formatYuan(getTogetherPrice());
    }

    /**
     * 拼团标题
     */
    public String getTogetherTitle() {
        // A leader's title counts the other members as togetherPeople minus 1. For example, 3
        // people gives 2. When that count is 0 or less, the title stays empty. A follower always
        // gets the fixed join title.
        String togetherTitle = "";
        if (outBizExtInfo != null) {
            if (outBizExtInfo.userRole == 1) {
                //1-团长
                if (outBizExtInfo.togetherPeople - 1 > 0) {
                    togetherTitle = String.format(AppHolder.getInstance().getString(ResourceIds.StringIds.order_together_leader_title_format),
                            outBizExtInfo.togetherPeople - 1);
                }
            } else if (outBizExtInfo.userRole == 2) {
                //2-团员
                togetherTitle = AppHolder.getInstance().getString(ResourceIds.StringIds.order_together_join_title);
            }
        }
        return togetherTitle;
    }

    /**
     * 拼团活动名称加成团人数
     */
    public String getTogetherPromotionNameWithPeopleNum() {
        String promotionNameWithPeople = "";
        // Both the group-buy type check and a non-null outBizExtInfo are required. Otherwise the
        // result is an empty string.
        if (isTogetherOrder() && outBizExtInfo != null) {
            promotionNameWithPeople = String.format(
                    AppHolder.getInstance().getString(ResourceIds.StringIds.order_together_promotion_name_format),
              outBizExtInfo.togetherPeople);
        }
        return promotionNameWithPeople;
    }
    // endregion

    public boolean isPaid() {
        // States 40, 34 and 32 count as paid. This decides which amount getOrderMoneyByStatus and
        // getTotalPrice show.
        return orderState == 40 ||
                orderState == 34 ||
                orderState == 32;
    }

    /**
     * The type codes 0 to 3 each match exactly one of these checks. Type 8, which
     * getOrderStatusStr tests for, matches none of them.
     */
    public boolean isGoodsOrder() {
        return type == 0;
    }

    public boolean isCreateCardOrder() {
        return type == 1;
    }

    public boolean isRechargeOrder() {
        return type == 2;
    }

    public boolean isCashOrder() {
        return type == 3;
    }
}
