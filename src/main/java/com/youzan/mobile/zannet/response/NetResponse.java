package com.youzan.mobile.zannet.response;

/**
 * Either the flat envelope {code, msg} or the nested one {response: {code, desc}} (10000 = ok).
 */
public class NetResponse {
    public Response response;
    public int code;
    public String msg;

    public static class Response {
        public int code;
        public String desc;
    }
}
