/*
 * Holds a shop's validity data (expiry time, remaining time, a status code and a local update
 * time) and flattens it into an Android Parcel so it can pass between components. The Parcel
 * constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package com.youzan.meiye.common.model.shop.valiad;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ShopValidInfo implements Parcelable {

    //过期的时间
    public long expireTime;

    //剩余时间
    public long remainTime;

    public int validStatus;

    //本地更新时间
    public long localUpdateTime;

    public ShopValidInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.expireTime);
        out.writeLong(this.remainTime);
        out.writeInt(this.validStatus);
        out.writeLong(this.localUpdateTime);
    }

    /**
     * Reads a long, a long, an int and a long, matching writeToParcel. Swapping any two reads
     * would shift every later value.
     */
    protected ShopValidInfo(Parcel in) {
        this.expireTime = in.readLong();
        this.remainTime = in.readLong();
        this.validStatus = in.readInt();
        this.localUpdateTime = in.readLong();
    }

    public static final Creator<ShopValidInfo> CREATOR = new Creator<ShopValidInfo>() {
        @Override
        public ShopValidInfo createFromParcel(Parcel source) {
            return new ShopValidInfo(source);
        }

        @Override
        public ShopValidInfo[] newArray(int size) {
            return new ShopValidInfo[size];
        }
    };
}
