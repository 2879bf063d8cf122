/*
 * Carries one department's identity, role, address, service phone, business and reservation hours,
 * and page links, and passes it between Android components as a Parcel. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. The nested ShopAddress,
 * ServiceTelephoneNumber and ReserveHour objects are written by their own writeToParcel and
 * rebuilt by their own CREATOR. Any field that is added or moved must change in both methods
 * together, or every later field is read from the wrong bytes.
 */
package com.youzan.meiye.accountapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class DepartmentInfo implements Parcelable {

    public long uid;
    public long kdtId;
    public long deptId;
    public String logo;
    public String deptName;
    public int roleId;
    public String roleName;
    public int status;
    public ShopAddress shopAddress;
    /**
     * 	国家地区前缀
     * 	手机号或固定电话号码
     */
    public ServiceTelephoneNumber serviceTelephoneNumber;
    //工作时间
    public ReserveHour businessHour;
    //预约时间
    public ReserveHour reserveHour;
    //二维码
    public String base64ImgQR;
    //技师职称
    public String techTitle;
    public int swipeCardStatus;
    //手机端页面
    public String deptUrl;
    //手机端页面短链接
    public String deptShortUrl;

    /**
     * Must mirror writeToParcel field for field: three longs first, then strings, ints and nested
     * parcelables in the same sequence.
     */
    protected DepartmentInfo(Parcel in) {
        uid = in.readLong();
        kdtId = in.readLong();
        deptId = in.readLong();
        logo = in.readString();
        deptName = in.readString();
        roleId = in.readInt();
        roleName = in.readString();
        status = in.readInt();
        // readParcelable needs the nested class's loader to find its CREATOR, and a null written
        // by writeParcelable reads back as null.
        shopAddress = in.readParcelable(ShopAddress.class.getClassLoader());
        serviceTelephoneNumber = in.readParcelable(ServiceTelephoneNumber.class.getClassLoader());
        businessHour = in.readParcelable(ReserveHour.class.getClassLoader());
        reserveHour = in.readParcelable(ReserveHour.class.getClassLoader());
        base64ImgQR = in.readString();
        techTitle = in.readString();
        swipeCardStatus = in.readInt();
        deptUrl = in.readString();
        deptShortUrl = in.readString();
    }

    /**
     * Leaves every field at its default, so the nested address, phone and hour objects start as
     * null.
     */
    public DepartmentInfo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Returns an empty string only when shopAddress is null; an address whose detailedAddress is
     * null still returns null.
     */
    public String getDeptDetailAddress() {
        return shopAddress != null ? shopAddress.detailedAddress : "";
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeLong(kdtId);
        dest.writeLong(deptId);
        dest.writeString(logo);
        dest.writeString(deptName);
        dest.writeInt(roleId);
        dest.writeString(roleName);
        dest.writeInt(status);
        // Passes the caller's flags on, so nested objects are written with the same flags as this
        // one.
        dest.writeParcelable(shopAddress, flags);
        dest.writeParcelable(serviceTelephoneNumber, flags);
        dest.writeParcelable(businessHour, flags);
        dest.writeParcelable(reserveHour, flags);
        dest.writeString(base64ImgQR);
        dest.writeString(techTitle);
        dest.writeInt(swipeCardStatus);
        dest.writeString(deptUrl);
        dest.writeString(deptShortUrl);
    }

    /**
     * The Android runtime looks up this static CREATOR field to rebuild instances from a parcel;
     * newArray builds typed arrays of them.
     */
    public static final Parcelable.Creator<DepartmentInfo> CREATOR = new Parcelable.Creator<DepartmentInfo>() {
        @Override
        public DepartmentInfo createFromParcel(android.os.Parcel source) {
            return new DepartmentInfo(source);
        }

        @Override
        public DepartmentInfo[] newArray(int size) {
            return new DepartmentInfo[size];
        }
    };

    /**
     * 门店地址
     */
    @Keep
    public static class ShopAddress implements Parcelable {
        //省
        public String province;
        //市
        public String city;
        //区县
        public String district;
        //详细地址
        public String detailedAddress;
        //经度
        public double longitude;
        //纬度
        public double latitude;
        //区域编码
        public String areaCode;

        public ShopAddress() {
        }

        /**
         * Reads four strings, then longitude and latitude as doubles, then areaCode. This matches
         * the write order exactly, so swapping the two doubles here alone would exchange the
         * coordinates.
         */
        protected ShopAddress(Parcel in) {
            province = in.readString();
            city = in.readString();
            district = in.readString();
            detailedAddress = in.readString();
            longitude = in.readDouble();
            latitude = in.readDouble();
            areaCode = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must stay in step with the protected constructor above, because Parcel
            // keeps no field names, only position.
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(district);
            dest.writeString(detailedAddress);
            dest.writeDouble(longitude);
            dest.writeDouble(latitude);
            dest.writeString(areaCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ShopAddress> CREATOR = new Creator<ShopAddress>() {
            @Override
            public ShopAddress createFromParcel(Parcel source) {
                return new ShopAddress(source);
            }

            @Override
            public ShopAddress[] newArray(int size) {
                return new ShopAddress[size];
            }
        };
    }

    /**
     * 服务电话
     */
    @Keep
    public static class ServiceTelephoneNumber implements Parcelable {
        public String preCode;// 固定电话的区号 * 0571 *不能包含
        public String telephoneNumber;

        public ServiceTelephoneNumber() {
        }

        /**
         * Reads preCode before telephoneNumber, the same order that writeToParcel uses.
         */
        protected ServiceTelephoneNumber(Parcel in) {
            preCode = in.readString();
            telephoneNumber = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(preCode);
            dest.writeString(telephoneNumber);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ServiceTelephoneNumber> CREATOR = new Creator<ServiceTelephoneNumber>() {
            @Override
            public ServiceTelephoneNumber createFromParcel(Parcel source) {
                return new ServiceTelephoneNumber(source);
            }

            @Override
            public ServiceTelephoneNumber[] newArray(int size) {
                return new ServiceTelephoneNumber[size];
            }
        };
    }

}
