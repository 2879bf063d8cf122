/*
 * Holds one device binding record read by Gson, with plain getters and setters and no logic of its
 * own. The @SerializedName keys map camel-case JSON names such as "deviceId" and "shopId" onto the
 * all-lowercase fields, so renaming a field does not change the JSON it reads. @Keep stops the
 * shrinker from removing the class that Gson fills by reflection.
 */
package com.youzan.meiye.common.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DeviceBinding {

    private String bid;

    /**
     * "class" is a Java keyword and cannot be a field name, so the JSON key is mapped onto
     * className.
     */
    @SerializedName("class")
    private String className;

    @SerializedName("deviceId")
    private String deviceid;

    private String model;

    private String name;

    @SerializedName("orderNo")
    private String orderno;

    @SerializedName("pushId")
    private String pushid;

    @SerializedName("shopId")
    private String shopid;

    private int status;

    private int type;

    public String getBid() { return bid; }

    public String getClassName() {
        return className;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getModel() { return model; }

    public String getName() { return name; }

    public String getOrderno() {
        return orderno;
    }

    public String getPushid() {
        return pushid;
    }

    public String getShopid() {
        return shopid;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setBid(String bid) { this.bid = bid; }

    public void setClassName(String className) { this.className = className; }

    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }

    public void setModel(String model) { this.model = model; }

    public void setName(String name) { this.name = name; }

    public void setOrderno(String orderno) { this.orderno = orderno; }

    public void setPushid(String pushid) { this.pushid = pushid; }

    public void setShopid(String shopid) {this.shopid = shopid; }

    public void setStatus(int status) { this.status = status; }

    public void setType(int type) { this.type = type; }
}
