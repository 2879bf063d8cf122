package com.youzan.hotpatch.model;

/**
 * The error of one report stage; sent as JSON in the report's "message" param.
 */
public class ErrorInfo {
    private int code;
    private String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message='" + message + "'}";
    }
}
