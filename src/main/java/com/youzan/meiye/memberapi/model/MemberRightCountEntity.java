/*
 * Carries four int counters that Gson fills from JSON keyed by the strings "1" to "4" rather than
 * by name, so a key such as "2" lands in overDate. The counters go into a Parcel as four ints in
 * field order, and the Parcel constructor must read them back in that same order.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MemberRightCountEntity implements Parcelable{
    /**
     * A key missing from the JSON leaves its counter at 0.
     */
    @SerializedName("1")
    public int couldUse;
    @SerializedName("2")
    public int overDate;
    @SerializedName("3")
    public int used;
    @SerializedName("4")
    public int refunded;

    public MemberRightCountEntity() {
    }

    protected MemberRightCountEntity(Parcel in) {
        couldUse = in.readInt();
        overDate = in.readInt();
        used = in.readInt();
        refunded = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couldUse);
        dest.writeInt(overDate);
        dest.writeInt(used);
        dest.writeInt(refunded);
    }
    public static final Creator<MemberRightCountEntity> CREATOR = new Creator<MemberRightCountEntity>() {
        @Override
        public MemberRightCountEntity createFromParcel(Parcel in) {
            return new MemberRightCountEntity(in);
        }

        @Override
        public MemberRightCountEntity[] newArray(int size) {
            return new MemberRightCountEntity[size];
        }
    };
}
