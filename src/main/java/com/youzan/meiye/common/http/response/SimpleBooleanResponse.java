/*
 * Gson target for a JSON object whose "result" key holds a boolean; a missing key leaves false.
 */
package com.youzan.meiye.common.http.response;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SimpleBooleanResponse {

    @SerializedName("result")
    public boolean result;

}
