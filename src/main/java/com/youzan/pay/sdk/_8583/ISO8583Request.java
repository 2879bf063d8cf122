/*
 * Serializable holder for the parts of an ISO 8583 request: the header, TPDU, message type and tag
 * strings plus the list of fields, all set and read through plain accessors.
 */
package com.youzan.pay.sdk._8583;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ISO8583Request implements Serializable {
    private String header;
    private String tpdu;
    private String type;
    private String tag;
    /**
     * Field order is whatever order the caller puts in the list; ISO8583Field's compareTo can sort
     * it by field number.
     */
    private List<ISO8583Field> body;

    public ISO8583Request() {
    }

    public List<ISO8583Field> getBody() {
        return body;
    }

    public byte[] getData() {
        // Always returns null.
        return null;
    }

    public String getHeader() {
        return header;
    }

    public String getTag() {
        return tag;
    }

    public String getTpdu() {
        return tpdu;
    }

    public String getType() {
        return type;
    }

    public void setBody(List<ISO8583Field> body) {
        this.body = body;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTpdu(String tpdu) {
        this.tpdu = tpdu;
    }

    public void setType(String type) {
        this.type = type;
    }

}
