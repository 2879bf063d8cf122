package com.youzan.mobile.zannet.response;

/**
 * Gateway envelope: error_response is present only when the call failed.
 */
public class NetCarmenObjectResponse {
    public ErrorResponse error_response;

    public static class ErrorResponse {
        public int code;
        public String msg;
    }
}
