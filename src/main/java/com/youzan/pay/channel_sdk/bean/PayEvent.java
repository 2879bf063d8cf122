package com.youzan.pay.channel_sdk.bean;

/**
 * Posted on the EventBus when a sale ends: the host's reply body (if any), whether the host
 * answered at all, and the response code.
 */
public class PayEvent {
    private final String body;
    private final boolean responded;
    private final String retCode;

    public PayEvent(String body, boolean responded, String retCode) {
        this.body = body;
        this.responded = responded;
        this.retCode = retCode;
    }

    public String getBody() {
        return body;
    }

    public boolean isResponded() {
        return responded;
    }

    public String getRetCode() {
        return retCode;
    }
}
