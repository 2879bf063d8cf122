/*
 * Gson envelope: "response" fills data, "error_response" fills error.
 */
package com.youzan.hotpatch.http;

import com.google.gson.annotations.SerializedName;

public class Response2<T> {
    @SerializedName("response") public T data;

    @SerializedName("error_response") public ErrorResponse error;
}
