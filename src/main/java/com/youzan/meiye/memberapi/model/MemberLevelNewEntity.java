/*
 * Describes one member level and the rights attached to it, decoded from JSON and movable through
 * a Parcel. Each LevelRightSettingJsonListEntity carries an enable flag. getEnableRightCount walks
 * the list and counts the entries whose isEnable reports true. The level's scalar fields are
 * parcelled first, then the rights list goes through writeList/readList, which store each element
 * with its class name.
 */
package com.youzan.meiye.memberapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MemberLevelNewEntity implements Parcelable {

    @SerializedName("kdtId")
    public int kdtId;
    @SerializedName("levelName")
    public String levelName;
    @SerializedName("levelAlias")
    public String levelAlias;
    @SerializedName("levelValue")
    public int levelValue;
    @SerializedName("levelId")
    public long levelId;
    @SerializedName("totalMember")
    public int totalMember;
    @SerializedName("levelRightSettingJsonList")
    public List<LevelRightSettingJsonListEntity> levelRightSettingJsonList;

    public MemberLevelNewEntity() {
    }

    /**
     * Scalar fields are read in the same order as writeToParcel writes them, with kdtId as an int
     * here.
     */
    protected MemberLevelNewEntity(Parcel in) {
        kdtId = in.readInt();
        levelName = in.readString();
        levelAlias = in.readString();
        levelValue = in.readInt();
        levelId = in.readLong();
        totalMember = in.readInt();
        // readList needs an existing list to fill and the nested class's loader to resolve each
        // stored element; a list written as null comes back empty, not null.
        levelRightSettingJsonList = new ArrayList<>();
        in.readList(levelRightSettingJsonList, LevelRightSettingJsonListEntity.class.getClassLoader());
    }

    public static final Creator<MemberLevelNewEntity> CREATOR = new Creator<MemberLevelNewEntity>() {
        @Override
        public MemberLevelNewEntity createFromParcel(Parcel source) {
            return new MemberLevelNewEntity(source);
        }

        @Override
        public MemberLevelNewEntity[] newArray(int size) {
            return new MemberLevelNewEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Counts the rights that are switched on. A null list gives 0, and enable values 1, 0, 1, 2
     * give 2, because only exactly 1 counts.
     */
    public int getEnableRightCount(){
        int count = 0;
        if (levelRightSettingJsonList != null) {
            for (MemberLevelNewEntity.LevelRightSettingJsonListEntity levelRightSettingEntity : levelRightSettingJsonList
                    ) {
                if (levelRightSettingEntity.isEnable()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kdtId);
        dest.writeString(levelName);
        dest.writeString(levelAlias);
        dest.writeInt(levelValue);
        dest.writeLong(levelId);
        dest.writeInt(totalMember);
        // Must stay paired with readList in the constructor; the rights list is the last value in
        // the stream.
        dest.writeList(levelRightSettingJsonList);
    }

    @Keep
    public static class LevelRightSettingJsonListEntity implements Parcelable {
        @SerializedName("enable")
        public int enable;
        @SerializedName("levelRightType")
        public int levelRightType;
        @SerializedName("memberRightType")
        public int memberRightType;
        @SerializedName("value")
        public int value;
        @SerializedName("name")
        public String name;

        public LevelRightSettingJsonListEntity() {
        }

        protected LevelRightSettingJsonListEntity(Parcel in) {
            enable = in.readInt();
            levelRightType = in.readInt();
            memberRightType = in.readInt();
            value = in.readInt();
            name = in.readString();
        }

        public static final Creator<LevelRightSettingJsonListEntity> CREATOR = new Creator<LevelRightSettingJsonListEntity>() {
            @Override
            public LevelRightSettingJsonListEntity createFromParcel(Parcel source) {
                return new LevelRightSettingJsonListEntity(source);
            }

            @Override
            public LevelRightSettingJsonListEntity[] newArray(int size) {
                return new LevelRightSettingJsonListEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only the value 1 means enabled; 0 and any other integer read as disabled.
         */
        public boolean isEnable(){
            return enable == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(enable);
            dest.writeInt(levelRightType);
            dest.writeInt(memberRightType);
            dest.writeInt(value);
            dest.writeString(name);
        }
    }


}
