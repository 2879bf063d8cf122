package com.britetra.huiyuanbao.pay.callback;

import java.io.Serializable;

/**
 * Outcome of a card payment handed to PaymentView and broadcast as the extra "OnecommPayRet".
 */
public class OnecommPayRet implements Serializable {
    private String errorCode;
    private String errorNote;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorNote() {
        return errorNote;
    }

    public void setErrorNote(String errorNote) {
        this.errorNote = errorNote;
    }
}
