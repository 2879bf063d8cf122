/*
 * Terminal configuration mapped by Gson, as returned through PayRouter.getPosSetting. Each field
 * comes from the JSON key of the same name, and a key absent from the reply leaves 0 or null.
 */
package com.youzan.meiye.payapi.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PosSetting {
    //机型
    @SerializedName("posType")
    public int posType;

    @SerializedName("posTypeName")
    public String posTypeName;
    //其他业务参数
    @SerializedName("payParam")
    public String payParam;
    //sn
    @SerializedName("sn")
    public String sn;
    //支付渠道
    @SerializedName("channelId")
    public int channelId;

    @SerializedName("deptId")
    public long deptId;

    @SerializedName("kdtId")
    public long kdtId;

    @SerializedName("posBindStatus")
    public int posBindStatus;
}
