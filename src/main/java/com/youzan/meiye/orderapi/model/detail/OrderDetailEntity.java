/*
 * Extends the shared order base with payment, refund, shipping, group and reservation details, and
 * derives display strings from them. The Parcel constructor first lets OrderBaseEntity read its
 * fields and then reads this class's own. This matches writeToParcel, which writes the base part
 * first. getChange and getChangeStr compute the change owed from the current payment.
 * getReturnText builds a line naming items that carry a reserve price, using a string resource
 * reached through AppHolder.
 */
package com.youzan.meiye.orderapi.model.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.orderapi.ResourceIds;
import com.youzan.meiye.orderapi.model.base.OrderBaseEntity;
import com.youzan.meiye.orderapi.model.item.OrderItemEntity;

import java.util.List;

@Keep
public class OrderDetailEntity extends OrderBaseEntity {
    public static final Parcelable.Creator<OrderDetailEntity> CREATOR = new Parcelable.Creator<OrderDetailEntity>() {
        @Override
        public OrderDetailEntity[] newArray(int size) {
            return new OrderDetailEntity[size];
        }

        @Override
        public OrderDetailEntity createFromParcel(Parcel source) {
            return new OrderDetailEntity(source);
        }
    };
    @SerializedName("payments")
    public List<PaymentEntity> payments;
    @SerializedName("autoConfirmTime")
    public long autoConfirmTime;
    @SerializedName("payState")
    public int payState;
    @SerializedName("closeStateDesc")
    public String closeStateDesc;
    @SerializedName("refundState")
    public int refundState;
    @SerializedName("groupInfo")
    public GroupInfoEntity groupInfo;
    @SerializedName("shipInfo")
    public ShipInfoEntity shipInfo;
    @SerializedName("payment")
    public PaymentEntity payment;
    /**
     * Unlike its neighbours this field carries no SerializedName, so JSON mapping relies on the
     * field name itself.
     */
    public OrderReserveInfoEntity reserveInfo;

    public OrderDetailEntity() {
        
    }

    protected OrderDetailEntity(Parcel in) {
        // The base class must consume its part of the parcel before these reads, because
        // writeToParcel calls super first.
        super(in);
        this.payState = in.readInt();
        this.refundState = in.readInt();
        this.autoConfirmTime = in.readLong();
        this.closeStateDesc = in.readString();
        this.shipInfo = in.readParcelable(ShipInfoEntity.class.getClassLoader());
        this.groupInfo = in.readParcelable(GroupInfoEntity.class.getClassLoader());
        this.payment = in.readParcelable(PaymentEntity.class.getClassLoader());
        this.payments = in.createTypedArrayList(PaymentEntity.CREATOR);
        this.reserveInfo = in.readParcelable(OrderReserveInfoEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getChange() {
        // No payment, or a payment whose stage is 0, counts as no change. Otherwise the change is
        // receivePay minus the inherited realPay. For example, receivePay 10000 and realPay 8800
        // give 1200, and a shortfall gives a negative number.
        if (payment == null || payment.stage == 0) {
            return 0;
        }
        return payment.receivePay - realPay;
    }

    public String getChangeStr() {
        // Only a null payment gives an empty string. A payment with stage 0 still formats the 0
        // that getChange() returns.
        if (payment == null) {
            return "";
        }
        return AmountUtil.formatYuan(getChange());
    }

    public String getReservePriceStr() {
        return AmountUtil.formatYuan(reservePay);
    }

    public String getReturnText() {
        // Needs AppHolder to already hold a context, because the format string comes from
        // resources.
        String orderReturnFormat = AppHolder.getInstance().getContext().getString(ResourceIds.StringIds.order_return_format);

        StringBuilder items = new StringBuilder();
        if (orderItems != null) {
            boolean isFirst = true;
            for (int i = 0; i < orderItems.size(); i++) {
                OrderItemEntity orderItemEntity = orderItems.get(i);
                // Only items with a nonzero reservePrice are joined, separated by '+'. Items A
                // (500), B (0) and C (300) give 'A+C'. If orderItems is null or no item qualifies,
                // an empty string goes into the format.
                if (orderItemEntity.reservePrice != 0) {
                    if (isFirst) {
                        items.append(orderItemEntity.getNameWithSkuName());
                        isFirst = false;
                    } else {
                        items.append("+");
                        items.append(orderItemEntity.getNameWithSkuName());
                    }
                }
            }
        }

        return String.format(orderReturnFormat, items.toString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.payState);
        dest.writeInt(this.refundState);
        dest.writeLong(this.autoConfirmTime);
        dest.writeString(this.closeStateDesc);
        dest.writeParcelable(this.shipInfo, flags);
        dest.writeParcelable(this.groupInfo, flags);
        dest.writeParcelable(this.payment, flags);
        dest.writeTypedList(this.payments);
        dest.writeParcelable(this.reserveInfo, flags);
    }
}
