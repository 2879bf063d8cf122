/*
 * Carries one technician's name, tag, id and assigned value, filled by Gson and moved between
 * components as a Parcelable. OrderItemEntity keeps lists of these and treats a positive id on the
 * first entry as an assigned technician.
 */
package com.youzan.meiye.orderapi.model.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderTechnicianEntity implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("tag")
    public String tag;

    @SerializedName("id")
    public long id;
    @SerializedName("assigned")
    public int assigned;

    public OrderTechnicianEntity() {
    }

    /**
     * Reads name, tag, id and then assigned, the same order writeToParcel writes them.
     */
    protected OrderTechnicianEntity(Parcel in) {
        name = in.readString();
        tag = in.readString();
        id = in.readLong();
        assigned = in.readInt();
    }

    public static final Creator<OrderTechnicianEntity> CREATOR = new Creator<OrderTechnicianEntity>() {
        @Override
        public OrderTechnicianEntity createFromParcel(Parcel in) {
            return new OrderTechnicianEntity(in);
        }

        @Override
        public OrderTechnicianEntity[] newArray(int size) {
            return new OrderTechnicianEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the Parcel constructor would mix up the two strings
        // and the numbers.
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeLong(id);
        dest.writeInt(assigned);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
