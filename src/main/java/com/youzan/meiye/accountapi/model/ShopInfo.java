/*
 * Carries a shop's profile, display switches, contact and location details, creation data and
 * payment identifiers, and writes the whole set to an Android Parcel. The parcel constructor and
 * writeToParcel walk the fields in the same declared order, pairing each readInt, readString or
 * readLong with the matching write. The display and lock flags are ints rather than booleans, so
 * they pass through the parcel as plain ints and keep any value, not only 0 or 1.
 */
package com.youzan.meiye.accountapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ShopInfo implements Parcelable {

    public int id;
    /**
     * kdtId is an int here, while AccountInfo, DepartmentInfo and ShopWithDeptEntity declare kdtId
     * as a long. Copying a value from those classes into this one needs an explicit cast.
     */
    public int kdtId;
    public String name;
    public String business;
    public int type;
    public String intro;
    public String logo;
    public String cartIcon;
    public String pageTitleSuffix;
    public int isFooterDisplayed;
    public int isShopNameDisplayed;
    public int isPageTitleSuffixDisplayed;
    public String contactName;
    public String contactCountryCode;
    public String contactMobile;
    public String contactQQ;
    public String contactWeixin;
    public String province;
    public String city;
    public String area;
    public String address;
    public String countyId;
    public String merchantNumber;
    public int isLocked;
    public int createdEntry;
    public int createdScreen;
    /**
     * createdTime and updatedTime are held as strings rather than longs, so any parsing into times
     * happens outside this class.
     */
    public String createdTime;
    public String updatedTime;
    public String appVersion;
    public String comments;
    public long paymentClientId;
    public String paymentSignKey;

    /**
     * Each read must use the same type as the write at the same position. Reading an int where a
     * string was written would shift every field after it.
     */
    protected ShopInfo(Parcel in) {
        id = in.readInt();
        kdtId = in.readInt();
        name = in.readString();
        business = in.readString();
        type = in.readInt();
        intro = in.readString();
        logo = in.readString();
        cartIcon = in.readString();
        pageTitleSuffix = in.readString();
        isFooterDisplayed = in.readInt();
        isShopNameDisplayed = in.readInt();
        isPageTitleSuffixDisplayed = in.readInt();
        contactName = in.readString();
        contactCountryCode = in.readString();
        contactMobile = in.readString();
        contactQQ = in.readString();
        contactWeixin = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        address = in.readString();
        countyId = in.readString();
        merchantNumber = in.readString();
        isLocked = in.readInt();
        createdEntry = in.readInt();
        createdScreen = in.readInt();
        createdTime = in.readString();
        updatedTime = in.readString();
        appVersion = in.readString();
        comments = in.readString();
        // paymentClientId is the only long and sits just before the last string, so its readLong
        // must stay in this slot.
        paymentClientId = in.readLong();
        paymentSignKey = in.readString();
    }

    /**
     * Leaves ints at 0, the long at 0 and strings at null.
     */
    public ShopInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(kdtId);
        dest.writeString(name);
        dest.writeString(business);
        dest.writeInt(type);
        dest.writeString(intro);
        dest.writeString(logo);
        dest.writeString(cartIcon);
        dest.writeString(pageTitleSuffix);
        dest.writeInt(isFooterDisplayed);
        dest.writeInt(isShopNameDisplayed);
        dest.writeInt(isPageTitleSuffixDisplayed);
        dest.writeString(contactName);
        dest.writeString(contactCountryCode);
        dest.writeString(contactMobile);
        dest.writeString(contactQQ);
        dest.writeString(contactWeixin);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeString(countyId);
        dest.writeString(merchantNumber);
        dest.writeInt(isLocked);
        dest.writeInt(createdEntry);
        dest.writeInt(createdScreen);
        dest.writeString(createdTime);
        dest.writeString(updatedTime);
        dest.writeString(appVersion);
        dest.writeString(comments);
        dest.writeLong(paymentClientId);
        dest.writeString(paymentSignKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected parcel constructor; newArray only allocates an
     * array, so its slots start as null.
     */
    public static final Creator<ShopInfo> CREATOR = new Creator<ShopInfo>() {
        @Override
        public ShopInfo createFromParcel(Parcel in) {
            return new ShopInfo(in);
        }

        @Override
        public ShopInfo[] newArray(int size) {
            return new ShopInfo[size];
        }
    };
}
