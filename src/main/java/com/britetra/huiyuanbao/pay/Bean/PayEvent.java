package com.britetra.huiyuanbao.pay.Bean;

/**
 * Posted on the EventBus when a payment HTTP post ends: the reply body (null without reply),
 * whether the server replied, and the retCode of the posted params.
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
