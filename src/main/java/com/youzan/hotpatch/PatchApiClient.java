/*
 * Wraps the hotpatch HTTP API. It builds request URLs with ApiUrlBuilder from flat string
 * parameter maps and sends them through one shared HttpClient. fetchPatchInfo requests patch
 * information with GET, reportPatchStatus posts a stage result, and downloadFile writes a patch to
 * a local path.
 */
package com.youzan.hotpatch;

import com.youzan.hotpatch.http.ApiConfig;
import com.youzan.hotpatch.http.ApiUrlBuilder;
import com.youzan.hotpatch.http.HttpClient;
import com.youzan.hotpatch.http.Response2;
import com.youzan.hotpatch.model.DeviceInfo2;
import com.youzan.hotpatch.model.PatchInfo;
import com.youzan.hotpatch.model.ReportInfo;
import com.youzan.hotpatch.utils.JsonUtils;

import java.util.HashMap;

public class PatchApiClient {
    private ApiUrlBuilder signer;
    private HttpClient httpClient;

    public PatchApiClient(String appKey, String appSecret) {
        // The key and secret go to the static ApiConfig.init before the URL builder and HTTP
        // client are created.
        ApiConfig.init(appKey, appSecret);
        signer = new ApiUrlBuilder();
        httpClient = new HttpClient();
    }

    public void fetchPatchInfo(DeviceInfo2 patchRequest, String extra, HttpClient.ResponseCallback<Response2<PatchInfo>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", patchRequest.getAppKey());
        params.put("app_version", patchRequest.getAppVersion());
        // extra is a JSON string supplied by the caller; PatchFetchWorker passes its property map
        // serialized with JsonUtils.
        params.put("properties", extra);
        // patch_version is filled from getCpuCount(), the same value PatchFetchWorker compares
        // with the server's patch version.
        params.put("patch_version", String.valueOf(patchRequest.getCpuCount()));
        params.put("device_token", patchRequest.getDeviceToken());

        String url = signer.buildUrl("youzan.hotpatch.patch", "get", params);
        httpClient.get(url, callback);
    }

    public void reportPatchStatus(ReportInfo reportInfo, HttpClient.ResponseCallback<Response2> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", reportInfo.getDeviceToken());
        // getPatchId, getPatchStatus and getPatchStage must not return null, since toString is
        // called on each.
        params.put("patch_id", reportInfo.getPatchId().toString());
        params.put("patch_status", reportInfo.getPatchStatus().toString());
        params.put("message", JsonUtils.toJson(reportInfo.getMessage()));
        params.put("device_type", reportInfo.getDeviceType());
        params.put("system_version", reportInfo.getSystemVersion());
        params.put("patch_stage", reportInfo.getPatchStage().toString());
        params.put("app_key", reportInfo.getAppKey());
        params.put("app_version", reportInfo.getAppVersion());
        params.put("sdk_version", reportInfo.getProtocolVersion());

        // One params map serves both for building the URL and as the POST body.
        String url = signer.buildUrlExcluding("youzan.hotpatch.patch.status", "report", params);
        httpClient.post(url, params, callback);
    }

    public void downloadFile(String url, String path, HttpClient.DownloadListener listener) {
        httpClient.download(url, path, listener);
    }
}
