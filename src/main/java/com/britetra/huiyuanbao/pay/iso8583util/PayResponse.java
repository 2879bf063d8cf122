/*
 * Turns a parsed field map into a result: setFields stores the map and derives responseCode and
 * success from field 39, with success true only when the code equals "00".
 */
package com.britetra.huiyuanbao.pay.iso8583util;

import com.britetra.huiyuanbao.pay.print.PayUtil;

import java.util.HashMap;

public class PayResponse {

    public boolean success;
    private HashMap<Integer, String> fields;

    private String responseCode;

    public HashMap<Integer, String> getFields() {
        return fields;
    }

    public void setFields(HashMap<Integer, String> fields) {
        this.fields = fields;
        // Without field 39 the code is empty and success is false; a null map makes containsKey
        // throw NullPointerException.
        if (fields.containsKey(39)) {
            responseCode = new String(PayUtil.packBcd(fields.get(39).getBytes()));
            if ("00".equals(responseCode)) {
                success = true;
            } else {
                success = false;
            }
        } else {
            responseCode = "";
            success = false;
        }
    }

    public String getResponseCode() {
        return responseCode;
    }
}
