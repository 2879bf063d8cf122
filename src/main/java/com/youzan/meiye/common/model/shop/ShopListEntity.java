/*
 * Describes one entry of a shop list: creation and expiry times, role, ids, icon and name, plus an
 * isClick flag that starts false. It can be passed between Android components as a Parcelable.
 */
package com.youzan.meiye.common.model.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ShopListEntity implements Parcelable {
    public long createTime;
    public long expireTime;
    public String createrAccount;
    public int bid;
    public int shopId;
    public String shopIcon;
    public int roleId;
    public String shopName;
    /**
     * Included in the parcel, so the flag's current value survives being passed to another
     * component rather than resetting to false.
     */
    public boolean isClick = false;

    /**
     * Android looks this field up by name; createFromParcel hands off to the protected
     * constructor, which depends on the field order.
     */
    public static final Creator<ShopListEntity> CREATOR = new Creator<ShopListEntity>() {
        @Override
        public ShopListEntity createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public ShopListEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        private ShopListEntity createEntity(Parcel parcel) {
            return new ShopListEntity(parcel);
        }

        private ShopListEntity[] createEntityArray(int size) {
            return new ShopListEntity[size];
        }
    };

    public ShopListEntity() {
    }

    /**
     * The read order must match writeToParcel exactly: shopIcon, roleId, shopName, shopId, bid,
     * isClick, createTime, expireTime, createrAccount. Reordering either side shifts every later value.
     */
    protected ShopListEntity(Parcel in) {
        this.shopIcon = in.readString();
        this.roleId = in.readInt();
        this.shopName = in.readString();
        this.shopId = in.readInt();
        this.bid = in.readInt();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        this.isClick = in.readByte() != 0;
        this.createTime = in.readLong();
        this.expireTime = in.readLong();
        this.createrAccount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shopIcon);
        dest.writeInt(this.roleId);
        dest.writeString(this.shopName);
        dest.writeInt(this.shopId);
        dest.writeInt(this.bid);
        // Encoded as one byte, 1 for true and 0 for false, which matches the readByte check in the
        // constructor.
        dest.writeByte(this.isClick ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createTime);
        dest.writeLong(this.expireTime);
        dest.writeString(this.createrAccount);
    }
}
