/*
 * Holds a signed-in account's token, expiry, role and device, with a nested user profile. The role
 * checks and mobile getters read these fields so that callers need not compare roleId values or
 * test for a null user themselves.
 */
package com.youzan.meiye.accountapi.model;

import android.support.annotation.Keep;

@Keep
public class AccountInfo {

    public long yzUid;
    /**
     * token : <token>
     * expirationTime : 过期时间
     */
    public String token;
    public long expirationTime;

    public UserBean user;
    public long kdtId;
    /**
     * 1 - 商户号
     * 2 - 管理员
     * 3 - 门店管理员
     * 4 - 员工
     */
    public int roleId;
    public long deptId;
    public int deviceType;
    public String deviceId;

    /**
     * Each role check compares roleId with one fixed code, so at most one check returns true. A
     * roleId of 0, the default for an unset int, matches none of them.
     */
    public boolean isShopCreator() {
        return roleId == 1;
    }

    public boolean isAdmin() {
        return roleId == 2;
    }

    public boolean isShopManager() {
        return roleId == 3;
    }

    public boolean isStaff() {
        return roleId == 4;
    }

    public String getContactMobile() {
        // Joins the country code and the mobile number with a hyphen, so "86" and "123" give
        // "86-123". A null user gives an empty string, but a null field inside user is joined as
        // the text "null".
        return user == null ? "" : user.countryCode + "-" + user.mobile;
    }

    /**
     * Returns the raw mobile field, which can itself be null even when user is set.
     */
    public String getMobileWithoutCountryCode() {
        return user == null ? "" : user.mobile;
    }

    @Keep
    public static class UserBean {
        public long id;
        public String account;
        public String password;
        public String passwordSalt;
        public String countryCode;
        public String mobile;
        public String nickName;
        public String avatar;
        public String sign;
        public String qq;
        public int isCertified;
        public int isValid;
        public int gender;
        public long point;
        public String recommend;
        public long createdTime;
        public long updateTime;
        public long kdtnoteFansId;
        public long agentId;
    }
}
