/*
 * Holds a member's points and card ids. Gson fills them through the SerializedName keys, and the
 * object is passed between components as a Parcelable, written as a long followed by a list.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员资产信息
 */

@Keep
public class MemberAssetsInfoEntity implements Parcelable {
    @SerializedName("points")
    public long points;
    @SerializedName("cardId")
    public List<Long> cardId;

    public MemberAssetsInfoEntity() {}

    protected MemberAssetsInfoEntity(Parcel in) {
        points = in.readLong();
        // The list is allocated first because readList fills an existing list, so cardId is never
        // null after unparceling.
        cardId = new ArrayList<Long>();
        in.readList(cardId, Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(points);
        // Each Long is written with a type tag, which readList decodes using the Long class
        // loader.
        parcel.writeList(cardId);
    }

    public static final Creator<MemberAssetsInfoEntity> CREATOR = new Creator<MemberAssetsInfoEntity>() {
        @Override
        public MemberAssetsInfoEntity createFromParcel(Parcel in) {
            return new MemberAssetsInfoEntity(in);
        }

        @Override
        public MemberAssetsInfoEntity[] newArray(int size) {
            return new MemberAssetsInfoEntity[size];
        }
    };
}
