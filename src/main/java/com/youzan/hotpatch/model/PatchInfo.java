/*
 * Patch metadata that Gson fills from snake_case JSON keys through SerializedName, then read only
 * through getters. The boxed Integer fields stay null when a key is absent, rather than defaulting
 * to 0.
 */
package com.youzan.hotpatch.model;

import com.google.gson.annotations.SerializedName;
import com.youzan.hotpatch.http.Response2;

public class PatchInfo extends Response2 {
    @SerializedName("patch_id")
    private Integer patchId;

    @SerializedName("patch_version")
    private Integer patchVersion;

    @SerializedName("patch_url")
    private String patchUrl;

    @SerializedName("patch_md5")
    private String patchMd5;

    public Integer getPatchId() {
        return patchId;
    }

    public Integer getPatchVersion() {
        return patchVersion;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

}
