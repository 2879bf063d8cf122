/*
 * Recharge reply mapped by Gson, holding a timeout int and assetDetailNo, both read from JSON keys
 * of the same name.
 */
package com.youzan.meiye.payapi.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RechargeResult {

    @SerializedName("timeout")
    public int timeout;

    @SerializedName("assetDetailNo")
    public String assetDetailNo;
}
