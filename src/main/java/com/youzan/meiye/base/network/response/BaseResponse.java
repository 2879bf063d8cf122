package com.youzan.meiye.base.network.response;

import android.support.annotation.Keep;

/**
 * The gateway's reply envelope {code, data, message}; success is code 200 or 10000.
 *
 * @param <T> type of data
 */
@Keep
public class BaseResponse<T> {
    public int code;
    public T data;
    public String message;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isErrorCode() {
        return code != 10000 && code != 200;
    }
}
