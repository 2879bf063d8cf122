/*
 * Plain record of technician details held in public fields, with no methods or validation.
 */
package com.youzan.meiye.goodsapi.model;

import android.support.annotation.Keep;

@Keep
public class TechnicianInfo {
    public String mobile;
    public int yzUid;
    public int groupId;
    public int kdtId;
    public String yzAccount;
    public String name;
    public String memo;
    public String groupName;
}
