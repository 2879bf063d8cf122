/*
 * Carries the fields of a new member as a Parcelable so it can pass between Android components.
 * Fields are written and read back by position, so writeToParcel and the Parcel constructor must
 * keep the same order and types. CREATOR rebuilds each instance through that constructor.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class MemberAddEntity implements Parcelable {
    public String name;
    public String mobile;
    public String levelAlias;
    public String wxAccount;     // 微信号
    public String birthday;      // 生日
    public int gender;           // 性别
    public String remark;  // 备注
    public String memoName;  // 备注名
    public long belongDeptId;

    /**
     * 新建会员，传入参数用
     */
    @Deprecated
    public MemberAddEntity(String name, String mobile, String levelAlias, int gender, String birthday, String wxAccount, String remark) {
        // This constructor takes neither memoName nor belongDeptId, so they stay null and 0.
        this.name = name;
        this.mobile = mobile;
        this.levelAlias = levelAlias;
        this.gender = gender;
        this.birthday = birthday;
        this.wxAccount = wxAccount;
        this.remark = remark;
    }

    /**
     * Fills every field, including the department id and memo name that the older constructor
     * leaves unset.
     */
    public MemberAddEntity(long belongDeptId, String name, String memoName, String mobile, String levelAlias, int gender, String birthday, String wxAccount, String remark) {
        this.name = name;
        this.mobile = mobile;
        this.levelAlias = levelAlias;
        this.gender = gender;
        this.birthday = birthday;
        this.wxAccount = wxAccount;
        this.remark = remark;
        this.memoName = memoName;
        this.belongDeptId = belongDeptId;
    }

    /**
     * All strings start null, and gender and belongDeptId start at 0.
     */
    public MemberAddEntity() {

    }

    /**
     * Reads birthday, gender, levelAlias, mobile, name, memoName, remark, wxAccount, then
     * belongDeptId, the same sequence writeToParcel uses. A new field must be appended at the same
     * position in both methods.
     */
    protected MemberAddEntity(Parcel in) {
        birthday = in.readString();
        gender = in.readInt();
        levelAlias = in.readString();
        mobile = in.readString();
        name = in.readString();
        memoName = in.readString();
        remark = in.readString();
        wxAccount = in.readString();
        belongDeptId = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(birthday);
        parcel.writeInt(gender);
        parcel.writeString(levelAlias);
        parcel.writeString(mobile);
        parcel.writeString(name);
        parcel.writeString(memoName);
        parcel.writeString(remark);
        parcel.writeString(wxAccount);
        parcel.writeLong(belongDeptId);
    }

    public static final Creator<MemberAddEntity> CREATOR = new Creator<MemberAddEntity>() {
        @Override
        public MemberAddEntity createFromParcel(Parcel in) {
            return new MemberAddEntity(in);
        }

        @Override
        public MemberAddEntity[] newArray(int size) {
            return new MemberAddEntity[size];
        }
    };
}
