/*
 * A mutable carrier of report fields set one by one through setters and read back through getters.
 * Every field starts as null. toString lists all stored fields, while the protocol version exists
 * only as a getter.
 */
package com.youzan.hotpatch.model;

public class ReportInfo{
    private String deviceToken;
    private Integer patchId;
    /**
     * Integer is boxed here and in patchId and patchStage, so an unset value stays null and prints
     * as "null" in toString.
     */
    private Integer patchStatus;
    /**
     * message is an ErrorInfo object, not text; toString prints it through ErrorInfo's own
     * toString.
     */
    private ErrorInfo message;
    private String deviceType;
    private String systemVersion;
    private Integer patchStage;
    private String appKey;
    private String appVersion;

    /**
     * The value is returned, not stored, so it is the same for every instance and is missing from
     * toString.
     */
    public String getProtocolVersion(){
        return "2.0.6";
    }

    public void setMessage(ErrorInfo message) {
        this.message = message;
    }

    public void setPatchId(Integer patchId) {
        this.patchId = patchId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public ErrorInfo getMessage(){
        return this.message;
    }

    public void setPatchStatus(Integer patchStatus) {
        this.patchStatus = patchStatus;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceToken(){
        return this.deviceToken;
    }

    public void setPatchStage(Integer patchStage) {
        this.patchStage = patchStage;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceType(){
        return this.deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSystemVersion(){
        return this.systemVersion;
    }

    public String getAppKey(){
        return this.appKey;
    }

    public String getAppVersion(){
        return this.appVersion;
    }

    public Integer getPatchId(){
        return this.patchId;
    }

    public Integer getPatchStatus(){
        return this.patchStatus;
    }

    public Integer getPatchStage(){
        return this.patchStage;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes, while numbers and message are not, e.g.
        // deviceToken='t', patchId=null.
        return "ReportInfo{" +
                "deviceToken='" + deviceToken + '\'' +
                ", patchId=" + patchId +
                ", patchStatus=" + patchStatus +
                ", message=" + message +
                ", deviceType='" + deviceType + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", patchStage=" + patchStage +
                ", appKey='" + appKey + '\'' +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
