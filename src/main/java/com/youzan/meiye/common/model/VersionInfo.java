/*
 * Version record read by Gson: activate, aid and forceUpdate arrive as ints, while desc,
 * downloadUrl and version arrive as strings.
 */
package com.youzan.meiye.common.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("activate")
    public int activate;

    @SerializedName("aid")
    public int aid;

    @SerializedName("desc")
    public String desc;

    /**
     * 下载链接
     */
    @SerializedName("downloadUrl")
    public String downloadUrl;

    @SerializedName("forceUpdate")
    public int forceUpdate;

    /**
     * 版本号
     */
    @SerializedName("version")
    public String version;
}
