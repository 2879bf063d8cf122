/*
 * Maps a shop and its departments from JSON through Gson's SerializedName keys, and also passes
 * them between components as a Parcel. The JSON key "name" fills shopName, while the other keys
 * match their field names. Each DeptListEntity in the list is parceled by writeList, which records
 * its class and calls its own writeToParcel. readList rebuilds each one using that class's loader.
 */
package com.youzan.meiye.accountapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShopWithDeptEntity implements Parcelable {

    @SerializedName("kdtId")
    public long kdtId;

    @SerializedName("deptList")
    public List<DeptListEntity> deptList;

    @SerializedName("name")
    public String shopName;

    @SerializedName("logo")
    public String logo;

    public ShopWithDeptEntity() {
    }

    protected ShopWithDeptEntity(Parcel in) {
        kdtId = in.readLong();
        // Reads kdtId, shopName, logo and then the list, though deptList is declared second. Only
        // the read and write order matter, and writeToParcel uses this same order.
        shopName = in.readString();
        logo = in.readString();
        // readList adds into the list it is given, so an empty ArrayList is created first. After
        // unparceling, deptList is an ArrayList whatever List type was written.
        deptList = new ArrayList<>();
        in.readList(deptList, DeptListEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(kdtId);
        dest.writeString(shopName);
        dest.writeString(logo);
        dest.writeList(deptList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopWithDeptEntity> CREATOR = new Creator<ShopWithDeptEntity>() {
        @Override
        public ShopWithDeptEntity createFromParcel(Parcel source) {
            return new ShopWithDeptEntity(source);
        }

        @Override
        public ShopWithDeptEntity[] newArray(int size) {
            return new ShopWithDeptEntity[size];
        }
    };


    /**
     * Holds one department's id, name, logo and role within the shop, parceled in the order
     * deptId, deptName, logo, roleId, roleName.
     */
    public static class DeptListEntity implements Parcelable {

        @SerializedName("deptId")
        public long deptId;

        @SerializedName("deptName")
        public String deptName;

        @SerializedName("logo")
        public String logo;

        @SerializedName("roleId")
        public int roleId;

        @SerializedName("roleName")
        public String roleName;

        /**
         * Mirrors writeToParcel read for read. The list in the outer class depends on this order
         * to rebuild each entry.
         */
        protected DeptListEntity(Parcel in) {
            deptId = in.readLong();
            deptName = in.readString();
            logo = in.readString();
            roleId = in.readInt();
            roleName = in.readString();
        }

        public DeptListEntity() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(deptId);
            dest.writeString(deptName);
            dest.writeString(logo);
            dest.writeInt(roleId);
            dest.writeString(roleName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DeptListEntity> CREATOR = new Creator<DeptListEntity>() {
            @Override
            public DeptListEntity createFromParcel(Parcel source) {
                return new DeptListEntity(source);
            }

            @Override
            public DeptListEntity[] newArray(int size) {
                return new DeptListEntity[size];
            }
        };
    }
}
