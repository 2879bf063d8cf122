/*
 * Holds an order's shipping data: express id, name and number, a useExpress flag, the buyer's name
 * and phone, and an address split into province, city, county, street and a free-form line. Fields
 * come from JSON through Gson and are copied across Android components as a Parcelable in a fixed
 * field order. getReceiverAddress joins the address parts into one display line.
 */
package com.youzan.meiye.orderapi.model.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShipInfoEntity implements Parcelable {
    public static final Parcelable.Creator<ShipInfoEntity> CREATOR = new Parcelable.Creator<ShipInfoEntity>() {
        @Override
        public ShipInfoEntity[] newArray(int size) {
            return new ShipInfoEntity[size];
        }

        @Override
        public ShipInfoEntity createFromParcel(Parcel source) {
            return new ShipInfoEntity(source);
        }
    };

    @SerializedName("expressId")
    public long expressId;
    @SerializedName("useExpress")
    public int useExpress;
    @SerializedName("expressNo")
    public String expressNo;

    @SerializedName("expressName")
    public String expressName;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("county")
    public String county;

    @SerializedName("street")
    public String street;

    /**
     * 买家地址
     */
    @SerializedName("address")
    public String address;

    /**
     * 买家名称
     */
    @SerializedName("userName")
    public String userName;

    /**
     * 买家手机号
     */
    @SerializedName("phone")
    public String phone;

    public ShipInfoEntity() {
    }

    /**
     * All eleven fields are read in declaration order, the same sequence writeToParcel writes.
     */
    protected ShipInfoEntity(Parcel in) {
        this.expressId = in.readLong();
        this.useExpress = in.readInt();
        this.expressNo = in.readString();
        this.expressName = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.street = in.readString();
        this.address = in.readString();
        this.userName = in.readString();
        this.phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getReceiverAddress() {

        // Joins province, city, county, street and address in that order, skipping any part that
        // is null or empty. A single space goes before each part after province. For province 'P',
        // empty city, county 'C' and address 'A', the result is 'P C A'. When province is empty, a
        // later nonempty part still gets its leading space, giving ' C', and all parts empty give
        // an empty string.
        StringBuilder receiverBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(province)) {
            receiverBuilder.append(province);
        }
        if (!TextUtils.isEmpty(city)) {
            receiverBuilder.append(" ").append(city);
        }
        if (!TextUtils.isEmpty(county)) {
            receiverBuilder.append(" ").append(county);
        }
        if (!TextUtils.isEmpty(street)) {
            receiverBuilder.append(" ").append(street);
        }
        if (!TextUtils.isEmpty(address)) {
            receiverBuilder.append(" ").append(address);
        }
        return receiverBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.expressId);
        dest.writeInt(this.useExpress);
        dest.writeString(this.expressNo);
        dest.writeString(this.expressName);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.street);
        // userName and phone are not used by getReceiverAddress; they are only parcelled.
        dest.writeString(this.address);
        dest.writeString(this.userName);
        dest.writeString(this.phone);
    }
}
