/*
 * Holds a member's contact details plus a list of file entries, filled by Gson from JSON and
 * passed between components as a Parcel. The scalar fields go first and the list last on both the
 * write and read sides, so the typed list is read only after the five scalars are consumed.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class MemberSecretFileEntity implements Parcelable {
    @SerializedName("kdtId")
    public long kdtId;
    @SerializedName("userId")
    public long userId;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("weixin")
    public String weixin;
    @SerializedName("contactNumber")
    public String contactNumber;
    /**
     * Gson builds this list from the JSON array; it stays null when the key is absent.
     */
    @SerializedName("secretFileList")
    public List<MemberFileListEntity> secretFileList;

    public MemberSecretFileEntity() {
    }

    protected MemberSecretFileEntity(Parcel in) {
        kdtId = in.readLong();
        userId = in.readLong();
        mobile = in.readString();
        weixin = in.readString();
        contactNumber = in.readString();
        // Elements are rebuilt with MemberFileListEntity.CREATOR, so that type must write and read
        // its own fields in matching order. A list written as null comes back as null.
        secretFileList = in.createTypedArrayList(MemberFileListEntity.CREATOR);
    }

    public static final Creator<MemberSecretFileEntity> CREATOR = new Creator<MemberSecretFileEntity>() {
        @Override
        public MemberSecretFileEntity createFromParcel(Parcel in) {
            return new MemberSecretFileEntity(in);
        }

        @Override
        public MemberSecretFileEntity[] newArray(int size) {
            return new MemberSecretFileEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kdtId);
        dest.writeLong(userId);
        dest.writeString(mobile);
        dest.writeString(weixin);
        dest.writeString(contactNumber);
        dest.writeTypedList(secretFileList);
    }
}
