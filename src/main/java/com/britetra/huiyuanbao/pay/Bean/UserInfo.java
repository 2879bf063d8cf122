/*
 * Plain holder for a user's name, phone number, ID number and email, each stored and returned
 * exactly as given and null until set; no setter validates or normalises its input, so format
 * checks belong to the callers.
 */
package com.britetra.huiyuanbao.pay.Bean;

public class UserInfo {
    //用户名
    private String userName;
    //手机号
    private String phone;
    //用户身份证号
    private String idNumber;
    //邮箱
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
