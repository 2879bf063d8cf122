/*
 * Groups panel pieces that are not bound to any resource under a single start time. The pieces are
 * parcelled as a typed list after startTime and rebuilt through PanelPieceEntity.CREATOR.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

/**
 * 未绑定资源
 */
@Keep
public class PanelWithoutResListEntity implements Parcelable {

    public long startTime;

    public List<PanelPieceEntity> pieceList;

    public PanelWithoutResListEntity() {
    }

    /**
     * Must read startTime and then the list, the order writeToParcel writes them; a null pieceList
     * round-trips as null.
     */
    protected PanelWithoutResListEntity(Parcel in) {
        this.startTime = in.readLong();
        this.pieceList = in.createTypedArrayList(PanelPieceEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeTypedList(this.pieceList);
    }

    public static final Parcelable.Creator<PanelWithoutResListEntity> CREATOR = new Parcelable.Creator<PanelWithoutResListEntity>() {
        @Override
        public PanelWithoutResListEntity createFromParcel(Parcel source) {
            return new PanelWithoutResListEntity(source);
        }

        @Override
        public PanelWithoutResListEntity[] newArray(int size) {
            return new PanelWithoutResListEntity[size];
        }
    };
}
