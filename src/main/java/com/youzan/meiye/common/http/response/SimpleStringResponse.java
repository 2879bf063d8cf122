/*
 * Gson target for a JSON object whose "result" key holds a string; a missing key leaves null.
 */
package com.youzan.meiye.common.http.response;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SimpleStringResponse {

    @SerializedName("result")
    public String result;

}
