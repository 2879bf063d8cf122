/*
 * Extends the member list record with balances, counts, card, file and tag lists, hiding rules and
 * the last finished order, and answers simple checks on the rule and code flags. Parceling is
 * layered: the parent's fields go first through super, then this class's fields, and the Parcel
 * constructor reads them in that same order after super(in). Typed lists pair writeTypedList with
 * createTypedArrayList, and the nested order pairs writeParcelable with readParcelable, so each
 * element type must supply its own CREATOR.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 会员详情
 */
@Keep
public class MemberDetailEntity extends MemberListEntity implements Parcelable {
    @SerializedName("accountBalance")
    public long accountBalance;

    @SerializedName("capitalBalance")
    public long capitalBalance;

    @SerializedName("presentBalance")
    public long presentBalance;

    @SerializedName("createdAt")
    public long createdAt;

    @SerializedName("customerSource")
    public int customerSource;

    @SerializedName("customerSourceStr")
    public String customerSourceStr;

    @SerializedName("contactNumber")
    public String contactNumber;

    @SerializedName("level")
    public int level;

    @SerializedName("sourceId")
    public long sourceId;

    @SerializedName("sourceType")
    public int sourceType;

    @SerializedName("timeCardRemain")
    public int timeCardRemain;

    @SerializedName("timeCardTotal")
    public int timeCardTotal;

    @SerializedName("couponCount")
    public int couponCount;

    @SerializedName("memberCardCount")
    public int memberCardCount;

    @SerializedName("useCode")
    public int useCode;

    @SerializedName("totalTag")
    public int totalTag;  // 总标签数量

    @SerializedName("totalRights")
    public int totalRights; // 总权益

    @SerializedName("updatedAt")
    public long updatedAt;

    @SerializedName("memberCardList")
    public List<MemberCardListEntity> memberCardList;

    @SerializedName("baseFileList")
    public List<MemberFileListEntity> baseFileList;

    @SerializedName("secretFileList")
    public List<MemberFileListEntity> secretFileList;

    @SerializedName("userMemberTagDTOList")
    public List<MemberTagEntity> userMemberTagDTOList;

    @SerializedName("ruleList")
    public int[] ruleList;  // 隐藏规则，含2表示隐藏手机号，含3表示隐藏微信号

    @SerializedName("lastFinishedOrder")
    public MemberLastOrderEntity lastFinishedOrder; // 最近一次已完成订单信息

    /**
     * Needed by Gson and callers. Lists, ruleList and lastFinishedOrder stay null until filled.
     */
    public MemberDetailEntity() {}

    /**
     * super(in) must run first because writeToParcel writes the parent's fields before its own.
     * The reads below follow the write order exactly.
     */
    protected MemberDetailEntity(Parcel in) {
        super(in);
        accountBalance = in.readLong();
        capitalBalance = in.readLong();
        presentBalance = in.readLong();
        createdAt = in.readLong();
        customerSource = in.readInt();
        customerSourceStr = in.readString();
        contactNumber = in.readString();
        level = in.readInt();
        sourceId = in.readLong();
        sourceType = in.readInt();
        timeCardRemain = in.readInt();
        timeCardTotal = in.readInt();
        couponCount = in.readInt();
        memberCardCount = in.readInt();
        useCode = in.readInt();
        totalTag = in.readInt();
        totalRights = in.readInt();
        updatedAt = in.readLong();
        // createTypedArrayList builds each element with the given CREATOR and returns null when a
        // null list was written, so these lists can still be null after unparceling.
        memberCardList = in.createTypedArrayList(MemberCardListEntity.CREATOR);
        baseFileList = in.createTypedArrayList(MemberFileListEntity.CREATOR);
        secretFileList = in.createTypedArrayList(MemberFileListEntity.CREATOR);
        userMemberTagDTOList = in.createTypedArrayList(MemberTagEntity.CREATOR);
        // createIntArray returns null when a null array was written, and the rule checks below
        // allow for that.
        ruleList = in.createIntArray();
        // The class loader lets readParcelable resolve the class name that writeParcelable
        // recorded. A null order comes back as null.
        lastFinishedOrder = in.readParcelable(MemberLastOrderEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    /**
     * Scans ruleList for the value 2. For example, {1, 2} gives true, while null, {} or {3} give
     * false, and a duplicate 2 changes nothing because the first match returns.
     */
    public boolean isMobileSecret() {
        if (ruleList != null && ruleList.length > 0) {
            for (int rule : ruleList) {
                if (rule == 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the exact value 1 counts. 0, 2 or any other value gives false.
     */
    public boolean isUseCode() {
        return useCode == 1;
    }

    /**
     * The same scan as isMobileSecret, but for 3. For example, {2, 3} gives true and {2} gives
     * false.
     */
    public boolean isWeChatSecret() {
        if (ruleList != null && ruleList.length > 0) {
            for (int rule : ruleList) {
                if (rule == 3) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent's fields go first. The Parcel constructor depends on this by calling
        // super(in) before its own reads.
        super.writeToParcel(parcel, i);
        parcel.writeLong(accountBalance);
        parcel.writeLong(capitalBalance);
        parcel.writeLong(presentBalance);
        parcel.writeLong(createdAt);
        parcel.writeInt(customerSource);
        parcel.writeString(customerSourceStr);
        parcel.writeString(contactNumber);
        parcel.writeInt(level);
        parcel.writeLong(sourceId);
        parcel.writeInt(sourceType);
        parcel.writeInt(timeCardRemain);
        parcel.writeInt(timeCardTotal);
        parcel.writeInt(couponCount);
        parcel.writeInt(memberCardCount);
        parcel.writeInt(useCode);
        parcel.writeInt(totalTag);
        parcel.writeInt(totalRights);
        parcel.writeLong(updatedAt);
        // Typed lists write elements without class names, so the reader must name the matching
        // CREATOR, as the constructor does.
        parcel.writeTypedList(memberCardList);
        parcel.writeTypedList(baseFileList);
        parcel.writeTypedList(secretFileList);
        parcel.writeTypedList(userMemberTagDTOList);
        parcel.writeIntArray(ruleList);
        // Passes the flags on and records the order's class name so readParcelable can find its
        // CREATOR.
        parcel.writeParcelable(lastFinishedOrder, i);
    }

    public static final Creator<MemberDetailEntity> CREATOR = new Creator<MemberDetailEntity>() {
        @Override
        public MemberDetailEntity createFromParcel(Parcel in) {
            return new MemberDetailEntity(in);
        }

        @Override
        public MemberDetailEntity[] newArray(int size) {
            return new MemberDetailEntity[size];
        }
    };
}
