/*
 * Plain holder of six string fields, each with a getter and a setter that returns the record so
 * calls can be chained. The constructor blanks every field to "" through reflection, so getters
 * return an empty string rather than null until a value is set. A second set of getters exposes
 * the same six fields under card-read names, so each field can be reached by two names.
 */
package com.landicorp.pbocengine.data;

import com.landicorp.pbocengine.util.FieldResetter;

public class InfoRecord extends DataRecordBase {
    private String code;
    private String name;
    private String address;
    private String phone;
    private String email;
    private String remark;

    /**
     * resetFields only sees fields declared on the runtime class: any fields declared in
     * DataRecordBase keep their values, and if a subclass is built, only that subclass's own
     * fields are reset.
     */
    public InfoRecord() {
        FieldResetter.resetFields(this);
    }

    /**
     * Returns this so setters chain, e.g. new InfoRecord().setCode(a).setName(b).
     */
    public InfoRecord setCode(String code) {
        this.code = code;
        return this;
    }

    public String getCode() {
        return code;
    }

    public InfoRecord setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public InfoRecord setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public InfoRecord setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public InfoRecord setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public InfoRecord setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getRemark() {
        return remark;
    }
    // Card-read names for the fields the magnetic helper fills: name/address/phone hold tracks 1-3,
    // code the PAN, email the service code and remark the expiry date.
    public String getPan() {
        return code;
    }

    public String getTrack1() {
        return name;
    }

    public String getTrack2() {
        return address;
    }

    public String getTrack3() {
        return phone;
    }

    public String getServiceCode() {
        return email;
    }

    public String getExpiredDate() {
        return remark;
    }
}
