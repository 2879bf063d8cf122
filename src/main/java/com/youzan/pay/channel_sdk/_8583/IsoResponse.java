/*
 * Holds a parsed response's fields by number and works out the result from field 39 when setFields
 * runs. The field's bytes go through HexUtil.asciiToBcd, and success becomes true only when that
 * produces "00"; any other code, such as "05", gives false. If field 39 is missing, the code is
 * empty and success is false. A null map throws NullPointerException.
 */
package com.youzan.pay.channel_sdk._8583;

import com.youzan.pay.channel_sdk.util.HexUtil;

import java.util.HashMap;

public class IsoResponse {
    private String responseCode;//响应码
    public boolean success;//交易是否成功
    private HashMap<Integer, String> fields;//所有字段

    public IsoResponse() {
    }

    public HashMap<Integer, String> getFields() {
        return fields;
    }

    public void setFields(HashMap<Integer, String> fields) {
        this.fields = fields;
        //解析39域响应码
        if (fields.containsKey(39)) {
            this.responseCode = new String(HexUtil.asciiToBcd(fields.get(39).getBytes()));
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
