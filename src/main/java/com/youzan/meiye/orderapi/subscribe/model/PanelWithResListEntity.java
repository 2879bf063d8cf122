/*
 * One resource row of the panel: the resource's id, name and type, together with the pieces booked
 * on it. Parcelling writes the scalar fields and then the piece list, which is rebuilt element by
 * element through PanelPieceEntity.CREATOR.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

/**
 * 带有资源/门店资源(美容床)类型ID
 */
@Keep
public class PanelWithResListEntity implements Parcelable {

    public long resourceId;

    public String resourceName;

    public int resourceType;

    public List<PanelPieceEntity> pieceList;

    public PanelWithResListEntity() {
    }

    protected PanelWithResListEntity(Parcel in) {
        this.resourceId = in.readLong();
        this.resourceName = in.readString();
        this.resourceType = in.readInt();
        // A list written as null by writeTypedList is read back as null here, not as an empty
        // list, so code iterating pieceList must check for null.
        this.pieceList = in.createTypedArrayList(PanelPieceEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.resourceId);
        dest.writeString(this.resourceName);
        dest.writeInt(this.resourceType);
        dest.writeTypedList(this.pieceList);
    }

    public static final Parcelable.Creator<PanelWithResListEntity> CREATOR = new Parcelable.Creator<PanelWithResListEntity>() {
        @Override
        public PanelWithResListEntity createFromParcel(Parcel source) {
            return new PanelWithResListEntity(source);
        }

        @Override
        public PanelWithResListEntity[] newArray(int size) {
            return new PanelWithResListEntity[size];
        }
    };
}
