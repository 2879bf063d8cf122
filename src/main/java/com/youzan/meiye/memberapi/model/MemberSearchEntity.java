/*
 * Holds one member search result, made up of kdtId, mobile, name and yzUid, that Gson fills from
 * JSON, and moves it between components as a Parcel. The two longs and two strings are written and
 * read back in the same order: kdtId, mobile, name, yzUid. Reordering one side alone breaks the
 * round trip.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MemberSearchEntity implements Parcelable {
    @SerializedName("kdtId")
    public long kdtId;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("name")
    public String name;
    @SerializedName("yzUid")
    public long yzUid;

    /**
     * Used by Gson and by callers that build an empty result; every field starts at 0 or null.
     */
    public MemberSearchEntity() {
    }

    protected MemberSearchEntity(Parcel in) {
        kdtId = in.readLong();
        mobile = in.readString();
        name = in.readString();
        yzUid = in.readLong();
    }

    public static final Creator<MemberSearchEntity> CREATOR = new Creator<MemberSearchEntity>() {
        @Override
        public MemberSearchEntity createFromParcel(Parcel in) {
            return new MemberSearchEntity(in);
        }

        @Override
        public MemberSearchEntity[] newArray(int size) {
            return new MemberSearchEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kdtId);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeLong(yzUid);
    }
}
