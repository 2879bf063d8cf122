package com.youzan.meiye.payapi.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A QR code to show: the image as base64 and how long it stays valid (ms; 0 when the server
 * gives none).
 */
@Keep
public class GetQrCodeResult {
    @SerializedName("imgOfBase64")
    public String imgOfBase64;

    @SerializedName("timeout")
    public int timeout;
}
