/*
 * Gson target for a response carrying a QR code's base64 and qrUrl strings.
 */
package com.youzan.meiye.common.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class QrCodeResult {
    @SerializedName("base64")
    public String base64;
    @SerializedName("qrUrl")
    public String qrUrl;

}
