/*
 * Pairs a tag id with a name, filled by Gson from the JSON keys tagId and name, and carries them
 * through a Parcel as a long followed by a string, read back in that order.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TagEntity implements Parcelable {
    @SerializedName("tagId")
    public long tagId;
    /**
     * Differs from MemberTagEntity, which reads tagName from the key tagName; here the key is
     * name.
     */
    @SerializedName("name")
    public String tagName;

    public TagEntity() {
    }

    protected TagEntity(Parcel in) {
        tagId = in.readLong();
        tagName = in.readString();
    }

    public static final Creator<TagEntity> CREATOR = new Creator<TagEntity>() {
        @Override
        public TagEntity createFromParcel(Parcel in) {
            return new TagEntity(in);
        }

        @Override
        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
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
