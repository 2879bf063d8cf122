/*
 * Carries an order and its customer from a JSON push message, and is Parcelable so it can be
 * passed between Android components. Gson fills the two nested entities by their @SerializedName
 * keys. When the object is parcelled, each nested entity writes its own fields in a fixed order,
 * and the outer object only delegates to them. CustomerInfoEntity also picks display values,
 * preferring one field and falling back to another when the first is empty.
 */
package com.youzan.meiye.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderFromPushEntity implements Parcelable{

    @SerializedName("orderInfo")
    public OrderInfoEntity orderInfo;
    @SerializedName("customerInfo")
    public CustomerInfoEntity customerInfo;

    public OrderFromPushEntity() {
    }

    /**
     * Reads the two entities in the same order writeToParcel writes them. Each class loader lets
     * the Parcel find the nested class by the name written with it.
     */
    protected OrderFromPushEntity(Parcel in) {
        orderInfo = in.readParcelable(OrderInfoEntity.class.getClassLoader());
        customerInfo = in.readParcelable(CustomerInfoEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name before the contents, so a null entity comes back
        // as null on read.
        dest.writeParcelable(orderInfo, flags);
        dest.writeParcelable(customerInfo, flags);
    }

    public static final Parcelable.Creator<OrderFromPushEntity> CREATOR = new Parcelable.Creator<OrderFromPushEntity>() {
        @Override
        public OrderFromPushEntity createFromParcel(Parcel source) {
            return new OrderFromPushEntity(source);
        }

        @Override
        public OrderFromPushEntity[] newArray(int size) {
            return new OrderFromPushEntity[size];
        }
    };

    /**
     * Order fields are parcelled as orderNo, realPay and orderType; the read constructor must keep
     * this same order.
     */
    @Keep
    public static class OrderInfoEntity implements Parcelable {

        /**
         * 充值订单类型
         */
        public static final int RECHARGE_ORDER_TYPE = 2;

        @SerializedName("orderNo")
        public String orderNo;

        @SerializedName("realPay")
        public long realPay;

        @SerializedName("orderType")
        public int orderType;

        public OrderInfoEntity() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: string, long, int. Reordering either
         * side shifts every later value.
         */
        protected OrderInfoEntity(Parcel in) {
            orderNo = in.readString();
            realPay = in.readLong();
            orderType = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderNo);
            dest.writeLong(realPay);
            dest.writeInt(orderType);
        }

        /**
         * True only when orderType equals 2; any other value, including the default 0, is false.
         */
        public boolean isRechargeOrder() {
            return orderType == RECHARGE_ORDER_TYPE;
        }

        public static final Parcelable.Creator<OrderInfoEntity> CREATOR = new Parcelable.Creator<OrderInfoEntity>() {
            @Override
            public OrderInfoEntity createFromParcel(Parcel source) {
                return new OrderInfoEntity(source);
            }

            @Override
            public OrderInfoEntity[] newArray(int size) {
                return new OrderInfoEntity[size];
            }
        };
    }

    /**
     * uicAvatar and avatar are private, so code outside the class sees them only through
     * getAvatarFixed.
     */
    @Keep
    public static class CustomerInfoEntity implements Parcelable {

        @SerializedName("yzUid")
        public long yzUid;
        @SerializedName("name")
        public String name;
        @SerializedName("mobile")
        public String mobile;

        @SerializedName("memberName")
        public String memberName;
        @SerializedName("memberNo")
        public String memberNo;
        @SerializedName("memoName")
        public String memoName;

        @SerializedName("uicNickName")
        public String uicNickName;
        @SerializedName("uicAvatar")
        private String uicAvatar;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("uicGender")
        public int uicGender;

        public CustomerInfoEntity() {
        }

        /**
         * Ten values are read in the same sequence writeToParcel writes them, from yzUid through
         * uicGender. Adding a field means adding it at the same position on both sides.
         */
        protected CustomerInfoEntity(Parcel in) {
            yzUid = in.readLong();
            name = in.readString();
            mobile = in.readString();
            memberName = in.readString();
            memberNo = in.readString();
            memoName = in.readString();
            uicNickName = in.readString();
            uicAvatar = in.readString();
            avatar = in.readString();
            uicGender = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * TextUtils.isEmpty is true for both null and "". So an avatar of "" with a uicAvatar of
         * "u" returns "u", and a non-empty avatar always wins.
         */
        public String getAvatarFixed() {
            return TextUtils.isEmpty(avatar) ? uicAvatar : avatar;
        }

        /**
         * Falls back to name when memberName is null or empty.
         */
        public String getMemberNameFixed() {
            return TextUtils.isEmpty(memberName) ? name : memberName;
        }

        public String getMemberNameWithMemo() {
            // Appends the memo in parentheses only when it is non-empty. For example, memberName
            // "A" with memoName "B" gives "A(B)", and with memoName "" it gives "A".
            return TextUtils.isEmpty(memoName) ? getMemberNameFixed() : getMemberNameFixed() + "(" + memoName + ")";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(yzUid);
            dest.writeString(name);
            dest.writeString(mobile);
            dest.writeString(memberName);
            dest.writeString(memberNo);
            dest.writeString(memoName);
            dest.writeString(uicNickName);
            dest.writeString(uicAvatar);
            dest.writeString(avatar);
            dest.writeInt(uicGender);
        }

        public static final Parcelable.Creator<CustomerInfoEntity> CREATOR = new Parcelable.Creator<CustomerInfoEntity>() {
            @Override
            public CustomerInfoEntity createFromParcel(Parcel source) {
                return new CustomerInfoEntity(source);
            }

            @Override
            public CustomerInfoEntity[] newArray(int size) {
                return new CustomerInfoEntity[size];
            }
        };
    }
}
