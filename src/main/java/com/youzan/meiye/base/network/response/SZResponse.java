/*
 * Plain nested holder of code, data and desc, read by PlainResponse.
 */
package com.youzan.meiye.base.network.response;

import android.support.annotation.Keep;

@Keep
public class SZResponse<T> {
    public int code;
    public T data;
    public String desc;
}
