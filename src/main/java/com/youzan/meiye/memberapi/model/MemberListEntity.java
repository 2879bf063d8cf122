/*
 * Represents one member in a list, decoded from JSON, with nested asset and profile objects and
 * flat fields for identity, level, spending and department. Besides the Parcelable round trip, it
 * offers display helpers. getAvatarFixed and getMemberNameFixed each fall back to a second field
 * when the first is empty, and getMemberNameWithMemo builds on getMemberNameFixed to append the
 * memo name.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class MemberListEntity implements Parcelable {
    @SerializedName("assetsInfo")
    public MemberAssetsInfoEntity assetsInfo;
    @SerializedName("profileInfo")
    public MemberProfileInfoEntity profileInfo;
    @SerializedName("averageAmount")
    public long averageAmount;
    @SerializedName("buyer")
    public int buyer;
    @SerializedName("gender")
    public int gender;
    @SerializedName("kdtId")
    public long kdtId;
    @SerializedName("lastTradeTime")
    public long lastTradeTime;
    @SerializedName("member")
    public int member;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("name")
    public String name;
    @SerializedName("memberName")
    public String memberName;
    @SerializedName("levelAlias")
    public String levelAlias;
    @SerializedName("levelName")
    public String levelName;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("uicAvatar")
    public String uicAvatar;
    @SerializedName("memberNo")
    public String memberNo;
    @SerializedName("totalCost")
    public long totalCost;
    @SerializedName("tradeCount")
    public int tradeCount;
    @SerializedName("yzMallFansId")
    public long yzMallFansId;
    @SerializedName("yzUid")
    public long yzUid; //userId
    @SerializedName("belongDeptId")
    public long belongDeptId; //所属部门id
    @SerializedName("belongDeptName")
    public String belongDeptName; //所属部门name
    @SerializedName("memoName")
    public String memoName; //会员备注名
    @SerializedName("currentPoints")
    public int currentPoints; //当前积分

    public MemberListEntity() {

    }

    /**
     * Older form that sets only yzUid, mobile, name and profileInfo. Every other field keeps its
     * Java default of 0 or null, so memberName and memoName stay null and the name helpers fall
     * back to name.
     */
    @Deprecated
    public MemberListEntity(long yzUid, String mobile, String name, MemberProfileInfoEntity profileInfo) {
        this.yzUid = yzUid;
        this.mobile = mobile;
        this.name = name;
        this.profileInfo = profileInfo;
    }

    /**
     * Also fills memberName and memoName, the fields the name helpers read, so
     * getMemberNameWithMemo can show the memo; the remaining fields stay 0 or null.
     */
    public MemberListEntity(long yzUid, String mobile, String name, String memberName, String memoName, MemberProfileInfoEntity profileInfo) {
        this.yzUid = yzUid;
        this.mobile = mobile;
        this.name = name;
        this.memberName = memberName;
        this.memoName = memoName;
        this.profileInfo = profileInfo;
    }

    /**
     * The two nested objects are read first with their own class loaders, matching writeToParcel,
     * where writeParcelable also records the class name and a null object reads back as null. The
     * scalar fields then follow in the order they are written.
     */
    protected MemberListEntity(Parcel in) {
        assetsInfo = in.readParcelable(MemberAssetsInfoEntity.class.getClassLoader());
        profileInfo = in.readParcelable(MemberProfileInfoEntity.class.getClassLoader());
        averageAmount = in.readLong();
        buyer = in.readInt();
        gender = in.readInt();
        kdtId = in.readLong();
        lastTradeTime = in.readLong();
        member = in.readInt();
        mobile = in.readString();
        name = in.readString();
        memberName = in.readString();
        levelAlias = in.readString();
        levelName = in.readString();
        avatar = in.readString();
        uicAvatar = in.readString();
        memberNo = in.readString();
        totalCost = in.readLong();
        tradeCount = in.readInt();
        yzMallFansId = in.readLong();
        yzUid = in.readLong();
        belongDeptId = in.readLong();
        belongDeptName = in.readString();
        memoName = in.readString();
        currentPoints = in.readInt();
    }

    public static final Creator<MemberListEntity> CREATOR = new Creator<MemberListEntity>() {
        @Override
        public MemberListEntity createFromParcel(Parcel source) {
            return new MemberListEntity(source);
        }

        @Override
        public MemberListEntity[] newArray(int size) {
            return new MemberListEntity[size];
        }
    };

    /**
     * 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prefers avatar and falls back to uicAvatar when avatar is null or empty. The fallback is
     * returned as is and may itself be null or empty.
     */
    public String getAvatarFixed() {
        return TextUtils.isEmpty(avatar) ? uicAvatar : avatar;
    }

    /**
     * Same fallback rule for names: memberName if it has text, otherwise name.
     */
    public String getMemberNameFixed() {
        return TextUtils.isEmpty(memberName) ? name : memberName;
    }

    /**
     * With memberName "Ann" and memoName "VIP" this returns "Ann(VIP)". With an empty memberName,
     * name "Bo" and memoName null it returns "Bo".
     */
    public String getMemberNameWithMemo() {
        return TextUtils.isEmpty(memoName) ? getMemberNameFixed() : getMemberNameFixed() + "(" + memoName + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are passed down so the nested objects see the same write flags as this one.
        dest.writeParcelable(assetsInfo, flags);
        dest.writeParcelable(profileInfo, flags);
        dest.writeLong(averageAmount);
        dest.writeInt(buyer);
        dest.writeInt(gender);
        dest.writeLong(kdtId);
        dest.writeLong(lastTradeTime);
        dest.writeInt(member);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(memberName);
        dest.writeString(levelAlias);
        dest.writeString(levelName);
        dest.writeString(avatar);
        dest.writeString(uicAvatar);
        dest.writeString(memberNo);
        dest.writeLong(totalCost);
        dest.writeInt(tradeCount);
        dest.writeLong(yzMallFansId);
        dest.writeLong(yzUid);
        dest.writeLong(belongDeptId);
        dest.writeString(belongDeptName);
        dest.writeString(memoName);
        dest.writeInt(currentPoints);
    }
}
