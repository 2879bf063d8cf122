package com.youzan.mobile.zannet.exception;

/**
 * An API error found by ApiLoggingInterceptor; only reported, never thrown to the caller.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
