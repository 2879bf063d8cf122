/*
 * Polls the patch server on the main thread and decides what to do with each reply. start
 * schedules PeriodicFetchTask, which reposts itself every intervalHours and checks
 * FetchCallback.shouldFetch before each request. handleServerInfo compares the client's patch
 * number with the server's to choose rollback, no action or download. downloadPatch saves to a
 * temporary file, checks its MD5 and renames it. Each outcome reaches the one FetchCallback.
 */
package com.youzan.hotpatch;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.youzan.hotpatch.http.HttpClient;
import com.youzan.hotpatch.http.Response2;
import com.youzan.hotpatch.model.DeviceInfo2;
import com.youzan.hotpatch.model.PatchInfo;
import com.youzan.hotpatch.utils.JsonUtils;

import java.io.File;
import java.util.Map;

public class PatchFetchWorker {
    private DeviceInfo2 patchParams;
    private Map<String, String> properties;
    private PatchApiClient apiClient;
    private String patchDir;
    private FetchCallback callback;
    /**
     * Poll period in hours; 3 gives a delay of 3 * 3600 * 1000 = 10,800,000 ms.
     */
    private int intervalHours = 3;

    private Handler handler;
    private PeriodicFetchTask periodicTask;
    private boolean started;

    /**
     * 请求服务器上的补丁信息，并处理得到的补丁信息
     */
    public PatchFetchWorker(DeviceInfo2 patchParams, Map<String, String> extra, PatchApiClient apiClient,
                            @NonNull String patchDir, @NonNull FetchCallback callback) {
        this.patchParams = patchParams;
        this.properties = extra;
        this.apiClient = apiClient;
        this.patchDir = patchDir;
        this.callback = callback;

        // Bound to the main looper, so every run of the periodic task happens on the main thread.
        handler = new Handler(Looper.getMainLooper());
        periodicTask = new PeriodicFetchTask();
    }

    private class PeriodicFetchTask implements Runnable {
        @Override
        public void run() {
            // The next run is posted before this request is made, so polling continues whatever
            // the request does, including when shouldFetch returns false.
            handler.postDelayed(periodicTask, intervalHours * 3600 * 1000);
            requestPatchInfo();
        }
    }

    public void start() {
        // The started flag means later start calls post nothing, so the task is never scheduled
        // twice.
        if (!started) {
            started = true;
            handler.post(periodicTask);
        }
    }

    private void handleServerInfo(PatchInfo patchInfo) {
        // getCpuCount() serves as the client's current patch version throughout this comparison; a
        // client value of 0 skips both rollback branches.
        int clientVersion = patchParams.getCpuCount();
        Integer serverPatchId = patchInfo.getPatchId();
        // A server patch id of 0 asks for rollback only when the client value is non-zero; with
        // client 0 the check falls through to the version comparison.
        if (serverPatchId != null && serverPatchId == 0 && clientVersion != 0) {
            callback.onRollback();
            return;
        }
        Integer serverVersion = patchInfo.getPatchVersion();
        if (serverVersion == null) {
            callback.onFailure("server data error");
        } else {
            // For example, client 2 and server 2 give onAlreadyLoaded, client 2 and server 3 start
            // a download, and client 3 and server 2 roll back. Client 0 with a negative server
            // version matches no branch, so no callback fires.
            if (clientVersion == serverVersion) {
                com.tencent.tinker.lib.util.TinkerLog.i("GetPatchWorker", "patch has been load");
                callback.onAlreadyLoaded();
            } else if (clientVersion < serverVersion) {
                downloadPatch(patchInfo);
            } else if (clientVersion > serverVersion && clientVersion != 0) {
                callback.onRollback();
            }
        }
    }

    private void requestPatchInfo() {
        // When shouldFetch is false, no request is sent and no callback fires for this round.
        if (callback.shouldFetch()){
            apiClient.fetchPatchInfo(patchParams, JsonUtils.toJson(properties), new HttpClient.ResponseCallback<Response2<PatchInfo>>() {
                @Override
                public <M> void onSuccess(M data) {
                    if (data != null) {
                        // The generic data is cast to PatchInfo, so the HTTP layer must deliver
                        // that type here.
                        PatchInfo patchInfo = (PatchInfo) data;
                        handleServerInfo(patchInfo);
                    } else {
                        com.tencent.tinker.lib.util.TinkerLog.i("GetPatchWorker", "client version is not found");
                        callback.onFailure("patch info is null");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    callback.onFailure(throwable.getMessage());
                }
            });
        }
    }

    /**
     * A null or empty computed hash counts as a mismatch.
     */
    private static boolean verifyMd5(String filePath, String md5) {
        String fileMd5 = SharePatchFileUtil.getMD5(new File(filePath));
        return !TextUtils.isEmpty(fileMd5) && fileMd5.equals(md5);
    }

    private void downloadPatch(final PatchInfo patchInfo) {
        String url = patchInfo.getPatchUrl();
        if (!TextUtils.isEmpty(url)) {
            // Files are named by patch version; for example, version 5 downloads to patchDir/5_tmp
            // and ends up as patchDir/5.
            new File(patchDir).mkdirs();

            String patchVersion = String.valueOf(patchInfo.getPatchVersion());
            final String path = patchDir + "/" + patchVersion;
            final String downloadPath = path + "_tmp";

            // The final file and any leftover temp file for this version are both deleted before
            // the download starts.
            File patchFile = new File(path);
            if (patchFile.exists()) {
                patchFile.delete();
            }

            File downloadFile = new File(downloadPath);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }

            apiClient.downloadFile(url, downloadPath, new HttpClient.DownloadListener() {
                /**
                 * 补丁下载成功，校验后通知客户端
                 */
                @Override
                public void onSuccess() {
                    if (!verifyMd5(downloadPath, patchInfo.getPatchMd5())) {
                        callback.onPatchError(patchInfo, -1000001, "local file md5 not match");
                    } else {
                        // The temp file is renamed only after the hash matches, so the path passed
                        // to onPatchDownloaded holds a checked file.
                        File file = new File(downloadPath);
                        file.renameTo(new File(path));
                        callback.onPatchDownloaded(patchInfo, path);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Download failures, a missing URL and an MD5 mismatch all share error code
                    // -1000001 and differ only in their message.
                    callback.onPatchError(patchInfo, -1000001, e.getMessage());
                }
            });
        } else {
            com.tencent.tinker.lib.util.TinkerLog.e("GetPatchWorker", "patch url is null");
            callback.onPatchError(patchInfo, -1000001, "url is null");
        }
    }

    /**
     * 补丁信息获取回调
     */
    public interface FetchCallback {
        /**
         * Checked at the start of every poll; false skips that round's request.
         */
        boolean shouldFetch();

        void onFailure(String message);

        void onPatchError(PatchInfo patchInfo, int code, String msg);

        void onAlreadyLoaded();

        void onRollback();

        void onPatchDownloaded(PatchInfo patchInfo, String path);
    }
}
