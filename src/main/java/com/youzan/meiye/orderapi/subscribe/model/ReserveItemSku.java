/*
 * One SKU attribute of a reserved item as a key–value pair, mapped from the JSON keys "kname" and
 * "vname" and parcelled as two strings, key first.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 预约项目sku
 */
@Keep
public class ReserveItemSku implements Parcelable{

    @SerializedName("kname")
    public String key;

    @SerializedName("vname")
    public String value;

    /**
     * The only constructor reads from a Parcel; ReserveItem rebuilds its skuList through CREATOR,
     * which calls it.
     */
    protected ReserveItemSku(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    public static final Creator<ReserveItemSku> CREATOR = new Creator<ReserveItemSku>() {
        @Override
        public ReserveItemSku createFromParcel(Parcel source) {return new ReserveItemSku(source);}

        @Override
        public ReserveItemSku[] newArray(int size) {return new ReserveItemSku[size];}
    };
}
