/*
 * Holds one payment record of an order and turns its numeric channelType into a localized
 * payment-way name. The is* checks test disjoint sets of channel codes, so at most one of them is
 * true for a given value. The two name methods try the checks in a fixed chain and fall back to an
 * "other" string. The seller-side name also uses payWay, and convertPayment copies the amount and
 * type into a PaymentEntity that carries that seller-side name. Every name lookup goes through
 * AppHolder's context, so it must be set before these methods run.
 */
package com.youzan.meiye.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.CommonResources;
import com.youzan.meiye.orderapi.model.detail.PaymentEntity;

@Keep
public class OrderPayEntity implements Parcelable{

    public long adminId;
    public String channelName;
    public int channelType;
    public long kdtId;
    public int payWay;
    public long receivePay;
    public String yzUid;

    public OrderPayEntity() {
    }

    /**
     * channelName on the result comes from payWayNameForSeller(), not from this object's stored
     * channelName field.
     */
    public PaymentEntity convertPayment(){
        PaymentEntity entity = new PaymentEntity();
        entity.receivePay = receivePay;
        entity.channelType = channelType;
        entity.channelName = payWayNameForSeller();
        return entity;
    }

    /**
     * Reads the seven fields in the order writeToParcel writes them, so both methods must change
     * together.
     */
    protected OrderPayEntity(Parcel in) {
        adminId = in.readLong();
        channelName = in.readString();
        channelType = in.readInt();
        kdtId = in.readLong();
        payWay = in.readInt();
        receivePay = in.readLong();
        yzUid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(adminId);
        dest.writeString(channelName);
        dest.writeInt(channelType);
        dest.writeLong(kdtId);
        dest.writeInt(payWay);
        dest.writeLong(receivePay);
        dest.writeString(yzUid);
    }

    public static final Parcelable.Creator<OrderPayEntity> CREATOR = new Parcelable.Creator<OrderPayEntity>() {
        @Override
        public OrderPayEntity createFromParcel(Parcel source) {
            return new OrderPayEntity(source);
        }

        @Override
        public OrderPayEntity[] newArray(int size) {
            return new OrderPayEntity[size];
        }
    };

    public boolean isAlipay() {
        // True for channelType 103, 3 or 2.
        return channelType == 103 || channelType == 3 || channelType == 2;
    }

    public boolean isCash() {
        return channelType == 201;
    }

    public boolean isSwipeCard() {
        // True for channelType 130, 204 or 203.
        return channelType == 130 || channelType == 204 || channelType == 203;
    }

    public boolean isTableCard() {
        return channelType == 105;
    }

    public boolean isValueCard() {
        // True for channelType 106 or 120.
        return channelType == 106 || channelType == 120;
    }

    public boolean isWeChat() {
        // True for channelType 102 or 1.
        return channelType == 102 || channelType == 1;
    }

    /**
     * The first matching check picks the string. Because the code sets do not overlap, the order
     * of the checks does not change the result. An unmatched type such as 0 gives
     * pay_way_name_other.
     */
    public String payWayNameForBuyer() {
        return isCash() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_cash) :
                isValueCard() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_value_card) :
                        isTableCard() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_table_card) :
                                isAlipay() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_alipay) :
                                        isWeChat() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_wechat) :
                                                isSwipeCard() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_card_pay) :
                                                        AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_other);
    }

    /**
     * Same chain as payWayNameForBuyer, except that the Alipay and WeChat branches also check
     * payWay. For example, channelType 102 with payWay 1 gives
     * pay_way_name_table_card_with_wechat, while the buyer name stays pay_way_name_wechat. Any
     * other payWay gives the plain name.
     */
    public String payWayNameForSeller() {
        return isCash() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_cash) :
                isValueCard() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_value_card) :
                        isTableCard() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_table_card) :
                                isAlipay() ? payWay == 1 ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_table_card_with_alipay)
                                        : AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_alipay) :
                                        isWeChat() ? payWay == 1 ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_table_card_with_wechat)
                                                : AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_wechat) :
                                                isSwipeCard() ? AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_card_pay) :
                                                        AppHolder.getInstance().getContext().getString(CommonResources.string.pay_way_name_other);
    }
}
