/*
 * One booked piece on a schedule panel: its start and end times, guest, order numbers, status and
 * the resource it is bound to. It is parcelled field by field, and the panel list entities rebuild
 * it through its CREATOR. Any new field must be added in the same position to both the Parcel
 * constructor and writeToParcel.
 */
package com.youzan.meiye.orderapi.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 客户单数组中单个元素
 */
@Keep
public class PanelPieceEntity implements Parcelable {

    public long endTime;

    public long startTime;

    public String guestName;

    public String orderNo;

    // 级联订单号
    public String reserveOrderNo;

    public int status;

    public long resourceId;

    public int resourceType;

    public String resourceName;

    /**
     * True only when a resource id is set and its type is 1; for example resourceId 8 with
     * resourceType 2 gives false, as does resourceId 0 with type 1.
     */
    public boolean hasTechResource() {
        return resourceId > 0 && resourceType == 1;
    }

    public PanelPieceEntity() {
    }

    /**
     * Reads endTime before startTime, the same order writeToParcel uses.
     */
    protected PanelPieceEntity(Parcel in) {
        this.endTime = in.readLong();
        this.startTime = in.readLong();
        this.guestName = in.readString();
        this.orderNo = in.readString();
        this.reserveOrderNo = in.readString();
        this.status = in.readInt();
        this.resourceId = in.readLong();
        this.resourceType = in.readInt();
        this.resourceName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.endTime);
        dest.writeLong(this.startTime);
        dest.writeString(this.guestName);
        dest.writeString(this.orderNo);
        dest.writeString(this.reserveOrderNo);
        dest.writeInt(this.status);
        dest.writeLong(this.resourceId);
        dest.writeInt(this.resourceType);
        dest.writeString(this.resourceName);
    }

    public static final Parcelable.Creator<PanelPieceEntity> CREATOR = new Parcelable.Creator<PanelPieceEntity>() {
        @Override
        public PanelPieceEntity createFromParcel(Parcel source) {
            return new PanelPieceEntity(source);
        }

        @Override
        public PanelPieceEntity[] newArray(int size) {
            return new PanelPieceEntity[size];
        }
    };
}
