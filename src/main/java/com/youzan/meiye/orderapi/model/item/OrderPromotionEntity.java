/*
 * Describes one promotion applied to an item or an order: its id, type, promotion value, the
 * discount amount it yields, scope and stage, filled by Gson and passed as a Parcelable. The type
 * checks mark it as order-level (51, 52) or together (102 to 104). setAmountByRealPay recomputes
 * amount from a paid figure only for the two order-level types.
 */
package com.youzan.meiye.orderapi.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.youzan.meiye.base.utils.AmountUtil;

@Keep
public class OrderPromotionEntity implements Parcelable {
    @SerializedName("id")
    public long id;//营销活动ID
    @SerializedName("type")
    public int type;//营销活动类型
    @SerializedName("value")
    public long value;//营销价
    @SerializedName("amount")
    public long amount;//该参与的活动在此商品中的优惠金额
    @SerializedName("name")
    public String name;
    /**
     * 该参与的活动使用范围：1-单品促销 2-整单营销
     */
    @SerializedName("scope")
    public int scope;

    @SerializedName("identification")
    public String identification;

    /**
     * 0 预约
     * 1 正常促销价
     */
    @SerializedName("stage")
    public int stage = 1;

    public OrderPromotionEntity() {
    }

    /**
     * Reads name before amount, matching writeToParcel rather than the order in which the fields
     * are declared.
     */
    protected OrderPromotionEntity(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        value = in.readLong();
        name = in.readString();
        amount = in.readLong();
        stage = in.readInt();
        scope = in.readInt();
        identification = in.readString();
    }

    public boolean usedOnSubscribePromotion() {
        return stage == 0;
    }

    /**
     * 判断此营销活动是否是整单的活动
     * @return true or false
     */
    public boolean isOrderLevelPromotion(){
        return type == 51 || type == 52;
    }

    public boolean isTogetherPromotion() {
        return type == 102
                || type == 103
                || type == 104;
    }

    /**
     * A realPay of 0 always clears amount. Type 51 treats value as a fixed amount capped at
     * realPay, so value 3000 against realPay 2000 gives 2000. Type 52 passes value, cast to int,
     * to AmountUtil.applyDiscountRate with realPay and caps the result at realPay in the same way.
     * Any other type leaves amount unchanged.
     */
    public void setAmountByRealPay(long realPay){
        if(realPay == 0){
            amount = 0;
        }else if(type == 51){
            amount = value <= realPay? value:realPay;
        }else if (type == 52){
            long temp = AmountUtil.applyDiscountRate((int) value,realPay);
            amount = temp <= realPay? temp:realPay;
        }
    }

    public static final Creator<OrderPromotionEntity> CREATOR = new Creator<OrderPromotionEntity>() {
        @Override
        public OrderPromotionEntity createFromParcel(Parcel in) {
            return new OrderPromotionEntity(in);
        }

        @Override
        public OrderPromotionEntity[] newArray(int size) {
            return new OrderPromotionEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeLong(value);
        dest.writeString(name);
        dest.writeLong(amount);
        dest.writeInt(stage);
        dest.writeInt(scope);
        dest.writeString(identification);
    }
}
