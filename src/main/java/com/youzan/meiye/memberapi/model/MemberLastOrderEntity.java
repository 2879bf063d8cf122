/*
 * Carries the items of a member's most recent order, decoded from JSON, and lets the whole tree
 * travel through an Android Parcel. The outer entity holds a list of OrderItemsEntity, and each of
 * those holds a list of SkuEntity key/value pairs. Each level has its own CREATOR and
 * writeToParcel, and parcelling the outer object recurses down through them. The two list levels
 * use different Parcel calls: typed lists for order items and generic lists for SKUs. Each reader
 * must use the call that pairs with its writer.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MemberLastOrderEntity implements Parcelable {

    @SerializedName("orderItems")
    public List<OrderItemsEntity> orderItems;

    public MemberLastOrderEntity() {
    }

    protected MemberLastOrderEntity(Parcel in) {
        // createTypedArrayList pairs with writeTypedList: it builds elements with
        // OrderItemsEntity.CREATOR directly, no class names are stored in the stream, and a list
        // written as null comes back as null.
        orderItems = in.createTypedArrayList(OrderItemsEntity.CREATOR);
    }

    public static final Creator<MemberLastOrderEntity> CREATOR = new Creator<MemberLastOrderEntity>() {
        @Override
        public MemberLastOrderEntity createFromParcel(Parcel source) {
            return new MemberLastOrderEntity(source);
        }

        @Override
        public MemberLastOrderEntity[] newArray(int size) {
            return new MemberLastOrderEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay the counterpart of createTypedArrayList in the constructor; switching to
        // writeList here would also require readList with a class loader there.
        dest.writeTypedList(orderItems);
    }

    /**
     * One line of the order with its prices, timestamps, promotion and service details. Money and
     * time fields are longs and states, counts and types are ints. The Parcel layout is one
     * primitive or string per field, followed by the SKU list.
     */
    @Keep
    public static class OrderItemsEntity implements Parcelable {
        @SerializedName("deptId")
        public long deptId;
        @SerializedName("goodsAlias")
        public String goodsAlias;
        @SerializedName("createdAtDate")
        public long createdAtDate;
        @SerializedName("updatedAt")
        public long updatedAt;
        @SerializedName("reservePrice")
        public long reservePrice;
        @SerializedName("operatePay")
        public long operatePay;
        @SerializedName("state")
        public int state;
        @SerializedName("promotionId")
        public long promotionId;
        @SerializedName("serviceStartAtDate")
        public long serviceStartAtDate;
        @SerializedName("technicianId")
        public long technicianId;
        @SerializedName("itemId")
        public long itemId;
        @SerializedName("num")
        public int num;
        @SerializedName("promotionPrice")
        public long promotionPrice;
        @SerializedName("serviceStartAt")
        public long serviceStartAt;
        @SerializedName("payFinishAt")
        public long payFinishAt;
        @SerializedName("priId")
        public long priId;
        @SerializedName("promotionValue")
        public long promotionValue;
        @SerializedName("promotionName")
        public String promotionName;
        @SerializedName("goodsId")
        public long goodsId;
        @SerializedName("promotionType")
        public int promotionType;
        @SerializedName("createdAt")
        public long createdAt;
        @SerializedName("payFinishAtDate")
        public long payFinishAtDate;
        @SerializedName("serviceFinishAt")
        public long serviceFinishAt;
        @SerializedName("cancelAtDate")
        public long cancelAtDate;
        @SerializedName("reserveTaskNo")
        public String reserveTaskNo;
        @SerializedName("originPrice")
        public long originPrice;
        @SerializedName("realPay")
        public long realPay;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("kdtId")
        public long kdtId;
        @SerializedName("promotionCardNo")
        public String promotionCardNo;
        @SerializedName("itemType")
        public int itemType;
        @SerializedName("cardAlias")
        public String cardAlias;
        @SerializedName("skuId")
        public long skuId;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("itemName")
        public String itemName;
        @SerializedName("cancelAt")
        public long cancelAt;
        @SerializedName("skus")
        public List<SkuEntity> skus;

        public OrderItemsEntity() {
        }

        /**
         * Reads the 36 scalar fields in the same order writeToParcel writes them. A new field must
         * be added at the same position on both sides, or every later read takes the wrong bytes.
         */
        protected OrderItemsEntity(Parcel in) {
            deptId = in.readLong();
            goodsAlias = in.readString();
            createdAtDate = in.readLong();
            updatedAt = in.readLong();
            reservePrice = in.readLong();
            operatePay = in.readLong();
            state = in.readInt();
            promotionId = in.readLong();
            serviceStartAtDate = in.readLong();
            technicianId = in.readLong();
            itemId = in.readLong();
            num = in.readInt();
            promotionPrice = in.readLong();
            serviceStartAt = in.readLong();
            payFinishAt = in.readLong();
            priId = in.readLong();
            promotionValue = in.readLong();
            promotionName = in.readString();
            goodsId = in.readLong();
            promotionType = in.readInt();
            createdAt = in.readLong();
            payFinishAtDate = in.readLong();
            serviceFinishAt = in.readLong();
            cancelAtDate = in.readLong();
            reserveTaskNo = in.readString();
            originPrice = in.readLong();
            realPay = in.readLong();
            orderNo = in.readString();
            kdtId = in.readLong();
            promotionCardNo = in.readString();
            itemType = in.readInt();
            cardAlias = in.readString();
            skuId = in.readLong();
            imageUrl = in.readString();
            itemName = in.readString();
            cancelAt = in.readLong();
            // readList appends into an existing list, so one is created first. The SKU class
            // loader lets the Parcel resolve SkuEntity from the class name writeList stored with
            // each element. readList adds nothing when the stored count is the null marker, so a
            // null skus list on the sending side arrives as an empty list.
            skus = new ArrayList<>();
            in.readList(skus, SkuEntity.class.getClassLoader());
        }

        /**
         * Android finds this public static field by name when it unparcels an order item;
         * createTypedArrayList in the outer constructor also uses it.
         */
        public static final Creator<OrderItemsEntity> CREATOR = new Creator<OrderItemsEntity>() {
            @Override
            public OrderItemsEntity createFromParcel(Parcel source) {
                return new OrderItemsEntity(source);
            }

            @Override
            public OrderItemsEntity[] newArray(int size) {
                return new OrderItemsEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(deptId);
            dest.writeString(goodsAlias);
            dest.writeLong(createdAtDate);
            dest.writeLong(updatedAt);
            dest.writeLong(reservePrice);
            dest.writeLong(operatePay);
            dest.writeInt(state);
            dest.writeLong(promotionId);
            dest.writeLong(serviceStartAtDate);
            dest.writeLong(technicianId);
            dest.writeLong(itemId);
            dest.writeInt(num);
            dest.writeLong(promotionPrice);
            dest.writeLong(serviceStartAt);
            dest.writeLong(payFinishAt);
            dest.writeLong(priId);
            dest.writeLong(promotionValue);
            dest.writeString(promotionName);
            dest.writeLong(goodsId);
            dest.writeInt(promotionType);
            dest.writeLong(createdAt);
            dest.writeLong(payFinishAtDate);
            dest.writeLong(serviceFinishAt);
            dest.writeLong(cancelAtDate);
            dest.writeString(reserveTaskNo);
            dest.writeLong(originPrice);
            dest.writeLong(realPay);
            dest.writeString(orderNo);
            dest.writeLong(kdtId);
            dest.writeString(promotionCardNo);
            dest.writeInt(itemType);
            dest.writeString(cardAlias);
            dest.writeLong(skuId);
            dest.writeString(imageUrl);
            dest.writeString(itemName);
            dest.writeLong(cancelAt);
            // writeList stores each SkuEntity through the generic value path together with its
            // class name, which is why the reader needs a class loader rather than a CREATOR.
            dest.writeList(skus);
        }
    }

    /**
     * One key/value pair describing a SKU option, parcelled as two strings, either of which may be
     * null.
     */
    @Keep
    public static class SkuEntity implements Parcelable {

        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;

        public SkuEntity() {
        }

        protected SkuEntity(Parcel in) {
            key = in.readString();
            value = in.readString();
        }

        public static final Creator<SkuEntity> CREATOR = new Creator<SkuEntity>() {
            @Override
            public SkuEntity createFromParcel(Parcel source) {
                return new SkuEntity(source);
            }

            @Override
            public SkuEntity[] newArray(int size) {
                return new SkuEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }
    }

}
