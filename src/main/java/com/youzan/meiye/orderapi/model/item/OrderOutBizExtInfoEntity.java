/*
 * Holds the together-purchase figures for an order: people count, per-person together price,
 * leader and follower payments, role and mode. Gson fills them from the annotated keys, and the
 * object is passed as a Parcelable. getTotalTogetherPrice derives a total from two fields. The
 * Parcel constructor reads in writeToParcel's order, which starts with leaderPaymentPrice rather
 * than following the declaration order.
 */
package com.youzan.meiye.orderapi.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderOutBizExtInfoEntity implements Parcelable {

    @SerializedName("togetherPeople")
    public int togetherPeople;
    @SerializedName("promotionPrice")
    public long promotionPrice;
    @SerializedName("togetherPrice")
    public long togetherPrice;
    @SerializedName("togetherNo")
    public String togetherNo;
    @SerializedName("followerPaidPrice")
    public long followerPaidPrice;
    @SerializedName("originPrice")
    public long originPrice;
    @SerializedName("userRole")
    public int userRole;
    @SerializedName("leaderPaymentPrice")
    public long leaderPaymentPrice;
    /**
     * 1: paid in stages (the first stage is the leader's payment), 2: the together amount is taken off.
     */
    @SerializedName("mode")
    public int mode;

    public OrderOutBizExtInfoEntity() {
    }

    /**
     * leaderPaymentPrice comes first, then the other fields in the order writeToParcel uses; any
     * mismatch shifts every later value.
     */
    protected OrderOutBizExtInfoEntity(Parcel in) {
        leaderPaymentPrice = in.readLong();
        togetherPeople = in.readInt();
        promotionPrice = in.readLong();
        togetherPrice = in.readLong();
        togetherNo = in.readString();
        followerPaidPrice = in.readLong();
        originPrice = in.readLong();
        userRole = in.readInt();
        mode = in.readInt();
    }

    public long getTotalTogetherPrice() {
        // The int count is widened to long before the multiplication, so 3 people at 2500 gives
        // 7500 with no int overflow.
        return togetherPeople * togetherPrice;
    }

    /**
     * The amount paid in the first stage of a staged (mode 1) together order.
     */
    public long getStageAmount() {
        // Returns leaderPaymentPrice unchanged and does not check mode.
        return leaderPaymentPrice;
    }

    public static final Creator<OrderOutBizExtInfoEntity> CREATOR = new Creator<OrderOutBizExtInfoEntity>() {
        @Override
        public OrderOutBizExtInfoEntity createFromParcel(Parcel in) {
            return new OrderOutBizExtInfoEntity(in);
        }

        @Override
        public OrderOutBizExtInfoEntity[] newArray(int size) {
            return new OrderOutBizExtInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Kept in step with the Parcel constructor: a field added here must be read at the same
        // position there.
        dest.writeLong(leaderPaymentPrice);
        dest.writeInt(togetherPeople);
        dest.writeLong(promotionPrice);
        dest.writeLong(togetherPrice);
        dest.writeString(togetherNo);
        dest.writeLong(followerPaidPrice);
        dest.writeLong(originPrice);
        dest.writeInt(userRole);
        dest.writeInt(mode);
    }
}
