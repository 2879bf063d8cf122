/*
 * Parcelable holder of five string fields for one SKU entry, parcelled inside MeiyeGoodsVO's
 * nameList through CREATOR. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.youzan.meiye.goodsapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class MeiyeGoodsSku implements Parcelable {

    /**
     * Android rebuilds instances and arrays through this field, and MeiyeGoodsVO passes it to
     * createTypedArrayList.
     */
    public static final Creator<MeiyeGoodsSku> CREATOR = new Creator<MeiyeGoodsSku>() {
        @Override
        public MeiyeGoodsSku createFromParcel(Parcel source) {
            return new MeiyeGoodsSku(source);
        }

        @Override
        public MeiyeGoodsSku[] newArray(int size) {
            return new MeiyeGoodsSku[size];
        }
    };
    private String vid;
    private String vname;
    private String kid;
    private String kname;
    private String title;

    /**
     * No-argument constructor for building an empty entry and filling it with setters.
     */
    public MeiyeGoodsSku() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: vid, vname, kid, kname, title. Reordering
     * either side shifts values into the wrong fields, with no error.
     */
    protected MeiyeGoodsSku(Parcel in) {
        this.vid = in.readString();
        this.vname = in.readString();
        this.kid = in.readString();
        this.kname = in.readString();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getKid() {
        return kid;
    }

    public String getKname() {
        return kname;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public String getVname() {
        return vname;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setKname(String kname) {
        this.kname = kname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeString(this.vname);
        dest.writeString(this.kid);
        dest.writeString(this.kname);
        dest.writeString(this.title);
    }
}
