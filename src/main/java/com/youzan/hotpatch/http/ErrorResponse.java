/*
 * Gson model holding the server's error text from its "msg" field.
 */
package com.youzan.hotpatch.http;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("msg") public String message;
}
