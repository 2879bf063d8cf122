/*
 * Payment reply mapped by Gson: result, payStatus and timeout int codes plus assetDetailNo. Each
 * is read from the JSON key of the same name, and a missing key leaves 0 or null.
 */
package com.youzan.meiye.payapi.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PayResult {
    @SerializedName("result")
    public int result;

    @SerializedName("payStatus")
    public int payStatus;

    @SerializedName("timeout")
    public int timeout;

    @SerializedName("assetDetailNo")
    public String assetDetailNo;
}
