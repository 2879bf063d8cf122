/*
 * Staff record with an id, a name and a role, passed between Android components as a Parcelable,
 * from which isSeller derives a seller flag. Fields are written and read in one fixed order:
 * yzUid, name, roleId, roleName.
 */
package com.youzan.meiye.orderapi.model.staff;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class StaffEntity implements Parcelable {
    public long yzUid;

    public String name;

    // 角色id
    public int roleId;

    // 角色名称
    public String roleName;

    public StaffEntity() {
    }

    /**
     * Leaves roleId at 0 and roleName null, so isSeller() is false for staff built this way.
     */
    public StaffEntity(long yzUid, String name) {
        this.yzUid = yzUid;
        this.name = name;
    }

    protected StaffEntity(Parcel in) {
        this.yzUid = in.readLong();
        this.name = in.readString();
        this.roleId = in.readInt();
        this.roleName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.yzUid);
        dest.writeString(this.name);
        dest.writeInt(this.roleId);
        dest.writeString(this.roleName);
    }

    public static final Creator<StaffEntity> CREATOR = new Creator<StaffEntity>() {
        @Override
        public StaffEntity createFromParcel(Parcel source) {return new StaffEntity(source);}

        @Override
        public StaffEntity[] newArray(int size) {return new StaffEntity[size];}
    };

    /**
     * Any other roleId, including the default 0, gives false.
     */
    public boolean isSeller() {
        // 角色 3、4、5 为销售类角色
        return roleId == 3 || roleId == 4 || roleId == 5;
    }
}
