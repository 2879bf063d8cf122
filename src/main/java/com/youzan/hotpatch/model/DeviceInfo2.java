/*
 * Holds device and app details for reporting. sdkVersion and model are read from Build when an
 * instance is created, and the other fields come from setters. getDeviceToken is computed on each
 * call rather than stored. getAppVersion picks between userId and channel.
 */
package com.youzan.hotpatch.model;

import android.os.Build;
import android.text.TextUtils;

import com.youzan.hotpatch.utils.ContextUtils;
import com.youzan.hotpatch.utils.DeviceUtils;

public class DeviceInfo2 {
    /**
     * These final fields are filled once per instance at construction, so they never change
     * afterward.
     */
    private final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    private final String model = Build.MODEL;
    private int cpuCount;
    private String channel;
    private String deviceId;
    private String romVersion;
    private String appKey;
    private String osName;
    private String userId;


    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return this.model;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getDeviceId() {
       return deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getRomVersion() {
        return this.romVersion;
    }

    public int getCpuCount() {
        return this.cpuCount;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The version the app set (HotpatchManager.setAppVersion), else the versionName held in channel.
     */
    public String getAppVersion() {
        // TextUtils.isEmpty treats null and empty alike. For example, with userId null and channel
        // "c", this returns "c"; once userId is set to "u", it returns "u".
        return TextUtils.isEmpty(userId) ? channel : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceToken() {
        // Nothing is cached; every call asks DeviceUtils again using the context held by
        // ContextUtils.
        return DeviceUtils.getDeviceToken(ContextUtils.getContext());
    }
}
