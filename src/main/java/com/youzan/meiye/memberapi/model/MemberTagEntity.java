/*
 * Pairs a tag id with its name, filled by Gson from the JSON keys tagId and tagName, and passes
 * the pair as a Parcel holding a long then a string.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MemberTagEntity implements Parcelable {
    @SerializedName("tagId")
    public long tagId;
    /**
     * Read from the key tagName, whereas TagEntity reads its tagName field from the key name. The
     * two classes therefore cannot parse the same JSON interchangeably.
     */
    @SerializedName("tagName")
    public String tagName;

    public MemberTagEntity() {
    }

    protected MemberTagEntity(Parcel in) {
        tagId = in.readLong();
        tagName = in.readString();
    }

    public static final Creator<MemberTagEntity> CREATOR = new Creator<MemberTagEntity>() {
        @Override
        public MemberTagEntity createFromParcel(Parcel in) {
            return new MemberTagEntity(in);
        }

        @Override
        public MemberTagEntity[] newArray(int size) {
            return new MemberTagEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tagId);
        dest.writeString(tagName);
    }
}
