/*
 * Holds one member file record decoded from JSON through its @SerializedName keys and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor move the
 * eleven fields as a flat sequence of longs and strings, so both sides must keep the same order,
 * and CREATOR rebuilds instances from that sequence.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MemberFileListEntity implements Parcelable {

    @SerializedName("adminId")
    public long adminId;
    @SerializedName("adminName")
    public String adminName;
    @SerializedName("deptId")
    public long deptId;
    @SerializedName("deptName")
    public String deptName;
    @SerializedName("id")
    public long id;
    @SerializedName("roleId")
    public long roleId;
    @SerializedName("roleName")
    public String roleName;
    @SerializedName("templateId")
    public long templateId;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("updatedAt")
    public long updatedAt;

    public MemberFileListEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; updatedAt is read before
     * content even though content is declared first, so reordering only one side would shift every
     * later value.
     */
    protected MemberFileListEntity(Parcel in) {
        adminId = in.readLong();
        adminName = in.readString();
        deptId = in.readLong();
        deptName = in.readString();
        id = in.readLong();
        roleId = in.readLong();
        roleName = in.readString();
        templateId = in.readLong();
        title = in.readString();
        updatedAt = in.readLong();
        content = in.readString();
    }

    /**
     * Android looks up this public static field by name when it unparcels the class.
     */
    public static final Creator<MemberFileListEntity> CREATOR = new Creator<MemberFileListEntity>() {
        @Override
        public MemberFileListEntity createFromParcel(Parcel source) {
            return new MemberFileListEntity(source);
        }

        @Override
        public MemberFileListEntity[] newArray(int size) {
            return new MemberFileListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(adminId);
        dest.writeString(adminName);
        dest.writeLong(deptId);
        dest.writeString(deptName);
        dest.writeLong(id);
        dest.writeLong(roleId);
        dest.writeString(roleName);
        dest.writeLong(templateId);
        dest.writeString(title);
        // updatedAt goes before content, matching the constructor's read order.
        dest.writeLong(updatedAt);
        dest.writeString(content);
    }
}
