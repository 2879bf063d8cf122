package com.youzan.mobile.zanlog.upload.response;

/**
 * Reply envelope of the upload and app-log services: code 0 is success, data the payload.
 */
public class NetResponse<T> {
    public int code;
    public String msg;
    public T data;
}
