/*
 * Technician entry with a name, an id and a tag list, filled from JSON through the serialized
 * names and passed between components as a Parcelable. The JSON key "resourceId" lands in techId
 * and "name" in techName.
 */
package com.youzan.meiye.orderapi.model.staff;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class TechListEntity implements Parcelable{

    @SerializedName("name")
    public String techName;

    @SerializedName("resourceId")
    public long techId;

    @SerializedName("tags")
    public List<String> tags;

    public TechListEntity() {
    }

    public TechListEntity(long techId, String techName) {
        this.techId = techId;
        this.techName = techName;
    }

    /**
     * Returns the first tag, or "" when the list is null or empty, so callers can display it
     * without a null check.
     */
    public String getFirstTag() {
        if(tags != null && tags.size() > 0) {
            return tags.get(0);
        }
        return "";
    }

    /**
     * Reads techId before techName, matching writeToParcel rather than field order; a tags list
     * written as null comes back as null.
     */
    protected TechListEntity(Parcel in) {
        this.techId = in.readLong();
        this.techName = in.readString();
        this.tags = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.techId);
        dest.writeString(this.techName);
        dest.writeStringList(this.tags);
    }

    public static final Creator<TechListEntity> CREATOR = new Creator<TechListEntity>() {
        @Override
        public TechListEntity createFromParcel(Parcel source) {return new TechListEntity(source);}

        @Override
        public TechListEntity[] newArray(int size) {return new TechListEntity[size];}
    };
}
