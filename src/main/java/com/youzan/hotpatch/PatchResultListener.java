/*
 * Callback contract that receives one Tinker PatchResult per onPatchResult call.
 */
package com.youzan.hotpatch;

import com.tencent.tinker.lib.service.PatchResult;

/**
 * 补丁结果返回回调
 */
public interface PatchResultListener {

    void onPatchResult(PatchResult result);

}
