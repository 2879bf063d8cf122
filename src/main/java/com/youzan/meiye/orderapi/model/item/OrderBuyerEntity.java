/*
 * Holds one buyer's identity, membership level, balances and avatar data, filled by Gson from the
 * JSON keys in the annotations and passed between Android components as a Parcelable. The display
 * getters fall back from one field to another when the first is null or empty, and
 * getMemberNameWithMemo builds on getMemberNameFixed. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.youzan.meiye.orderapi.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderBuyerEntity implements Parcelable {
    @SerializedName("yzUid")
    public long yzUid;

    /**
     * Gson fills this field from the key balance, so the Java name and the JSON name differ here.
     */
    @SerializedName("balance")
    public long prepaidBalance;
    @SerializedName("capitalBalance")
    public long capitalBalance;
    @SerializedName("giftBalance")
    public long giftBalance;

    @SerializedName("memberNo")
    public String memberNo;
    @SerializedName("level")
    public int level;
    @SerializedName("levelName")
    public String levelName;
    @SerializedName("levelAlias")
    public String levelAlias;

    @SerializedName("memoName")
    public String memoName;//备注名
    @SerializedName("memberName")
    public String memberName;
    @SerializedName("name")
    public String name;

    @SerializedName("mobile")
    public String mobile;
    @SerializedName("gender")
    public int gender;

    @SerializedName("uicAvatar")
    public String uicAvatar;
    @SerializedName("avatar")
    public String avatar;

    /**
     * Returns avatar unless it is null or empty, otherwise uicAvatar, which may itself be null.
     */
    public String getAvatarFixed() {
        return TextUtils.isEmpty(avatar) ? uicAvatar : avatar;
    }

    public String getMemberNameFixed() {
        return TextUtils.isEmpty(memberName) ? name : memberName;
    }

    /**
     * With memberName "A" and memoName "B" this gives A(B); with no memo it returns just the fixed
     * name. If memberName and name are both null, string concatenation turns the name part into
     * the text null.
     */
    public String getMemberNameWithMemo() {
        if (TextUtils.isEmpty(memoName)) {
            return getMemberNameFixed();
        }
        return getMemberNameFixed() + "(" + memoName + ")";
    }

    public OrderBuyerEntity() {
    }

    public OrderBuyerEntity(long yzUid, String name, String mobile) {
        this.yzUid = yzUid;
        this.name = name;
        this.mobile = mobile;
    }

    public OrderBuyerEntity(long yzUid, String name, String mobile, int gender) {
        this.yzUid = yzUid;
        this.name = name;
        this.mobile = mobile;
        this.gender = gender;
    }

    public OrderBuyerEntity(long yzUid) {
        this.yzUid = yzUid;
    }

    /**
     * Reads uid, gender, name, memberName, mobile, level, memberNo, the two level texts, the two
     * avatars, the three balances and then memoName; one read out of step would shift every later
     * value.
     */
    protected OrderBuyerEntity(Parcel in) {
        yzUid = in.readLong();
        gender = in.readInt();
        name = in.readString();
        memberName = in.readString();
        mobile = in.readString();
        level = in.readInt();
        memberNo = in.readString();
        levelName = in.readString();
        levelAlias = in.readString();
        avatar = in.readString();
        uicAvatar = in.readString();
        prepaidBalance = in.readLong();
        capitalBalance = in.readLong();
        giftBalance = in.readLong();
        memoName = in.readString();
    }

    public static final Creator<OrderBuyerEntity> CREATOR = new Creator<OrderBuyerEntity>() {
        @Override
        public OrderBuyerEntity createFromParcel(Parcel in) {
            return new OrderBuyerEntity(in);
        }

        @Override
        public OrderBuyerEntity[] newArray(int size) {
            return new OrderBuyerEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout that the Parcel constructor mirrors, so a new field must
        // go at the same position in both.
        dest.writeLong(yzUid);
        dest.writeInt(gender);
        dest.writeString(name);
        dest.writeString(memberName);
        dest.writeString(mobile);
        dest.writeInt(level);
        dest.writeString(memberNo);
        dest.writeString(levelName);
        dest.writeString(levelAlias);
        dest.writeString(avatar);
        dest.writeString(uicAvatar);
        dest.writeLong(prepaidBalance);
        dest.writeLong(capitalBalance);
        dest.writeLong(giftBalance);
        dest.writeString(memoName);
    }
}
