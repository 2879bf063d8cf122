/*
 * Holds a member's profile as Gson parses it from JSON through the @SerializedName keys, with a
 * nested address object, and passes both between Android components as a Parcel. A Parcel carries
 * no field names, so the Parcel constructor and writeToParcel must handle the fields in the same
 * order and with the same types. The nested address is written and read through its own CREATOR.
 * getFixedBirthday gives a display form of the birthday by stripping all-zero date and time parts.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class MemberProfileInfoEntity implements Parcelable {
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("gender")
    public int gender;
    @SerializedName("remark")
    public String remark;
    @SerializedName("weixin")
    public String weixin;
    @SerializedName("wxNickName")
    public String wxNickName;
    @SerializedName("addressInfoDTO")
    public AddressInfoDTOEntity addressInfoDTO;
    @SerializedName("areaCode")
    public int areaCode;
    @SerializedName("city")
    public String city;
    @SerializedName("country")
    public String country;
    @SerializedName("province")
    public String province;

    public MemberProfileInfoEntity(){}

    /**
     * Leaves every other field at its default, which is null for strings and 0 for areaCode.
     */
    public MemberProfileInfoEntity(int gender){
        this.gender = gender;
    }

    protected MemberProfileInfoEntity(Parcel in) {
        birthday = in.readString();
        gender = in.readInt();
        remark = in.readString();
        weixin = in.readString();
        wxNickName = in.readString();
        // The class loader of the nested type is passed so the Parcel can resolve
        // AddressInfoDTOEntity when it reads the object back.
        addressInfoDTO = in.readParcelable(AddressInfoDTOEntity.class.getClassLoader());
        areaCode = in.readInt();
        city = in.readString();
        country = in.readString();
        province = in.readString();
    }

    /**
     * Returns null for a null or empty birthday. Otherwise it removes every "0000-00-00" and
     * "00:00:00" substring but keeps any spaces. For example, "1990-05-01 00:00:00" becomes
     * "1990-05-01 " with a trailing space, and "0000-00-00 00:00:00" becomes a single space, not
     * null.
     */
    public String getFixedBirthday(){
        return TextUtils.isEmpty(birthday)?null:birthday.replace("0000-00-00","").replace("00:00:00","");
    }

    public static final Creator<MemberProfileInfoEntity> CREATOR = new Creator<MemberProfileInfoEntity>() {
        @Override
        public MemberProfileInfoEntity createFromParcel(Parcel in) {
            return new MemberProfileInfoEntity(in);
        }

        @Override
        public MemberProfileInfoEntity[] newArray(int size) {
            return new MemberProfileInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(birthday);
        dest.writeInt(gender);
        dest.writeString(remark);
        dest.writeString(weixin);
        dest.writeString(wxNickName);
        dest.writeParcelable(addressInfoDTO, flags);
        dest.writeInt(areaCode);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(province);
    }

    @Keep
    public static class AddressInfoDTOEntity implements Parcelable {
        @SerializedName("areaCode")
        public int areaCode;
        @SerializedName("city")
        public String city;
        @SerializedName("country")
        public String country;
        @SerializedName("id")
        public long id;
        @SerializedName("name")
        public String name;
        @SerializedName("province")
        public String province;
        @SerializedName("zipCode")
        public String zipCode;

        public AddressInfoDTOEntity() {

        }

        protected AddressInfoDTOEntity(Parcel in) {
            areaCode = in.readInt();
            city = in.readString();
            country = in.readString();
            id = in.readLong();
            name = in.readString();
            province = in.readString();
            zipCode = in.readString();
        }

        public static final Creator<AddressInfoDTOEntity> CREATOR = new Creator<AddressInfoDTOEntity>() {
            @Override
            public AddressInfoDTOEntity createFromParcel(Parcel in) {
                return new AddressInfoDTOEntity(in);
            }

            @Override
            public AddressInfoDTOEntity[] newArray(int size) {
                return new AddressInfoDTOEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(areaCode);
            dest.writeString(city);
            dest.writeString(country);
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(province);
            dest.writeString(zipCode);
        }
    }
}
