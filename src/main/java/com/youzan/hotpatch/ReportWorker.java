/*
 * Sends patch results to the server for three stages and avoids sending the same result twice.
 * Each stage has one ReportState, with stages 1 to 3 mapped to array slots 0 to 2. A ReportState
 * records app version, patch version, message and whether the server accepted the report. The
 * array is saved as JSON in preferences and reloaded on construction. reportPatchResult updates
 * the record, then builds a ReportInfo and hands it to report, which marks the stage reported only
 * after a successful response.
 */
package com.youzan.hotpatch;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.youzan.hotpatch.http.HttpClient;
import com.youzan.hotpatch.http.Response2;
import com.youzan.hotpatch.model.DeviceInfo2;
import com.youzan.hotpatch.model.ErrorInfo;
import com.youzan.hotpatch.model.ReportInfo;
import com.youzan.hotpatch.utils.JsonUtils;
import com.youzan.hotpatch.utils.PrefsUtils;

/**
 * 补丁上报工作类
 */
public class ReportWorker {
    private Context context;
    private DeviceInfo2 patchParams;
    private PatchApiClient apiClient;

    /**
     * 依顺序分别存储三个阶段的上报状态，用来避免重复上报
     */
    private ReportState[] reportStates;

    ReportWorker(Context context, DeviceInfo2 patchParams, PatchApiClient apiClient) {
        this.context = context;
        this.patchParams = patchParams;
        this.apiClient = apiClient;
        // Empty or malformed saved JSON yields three empty slots; a slot stays null until its
        // stage is first reported.
        String stateInfoString = PrefsUtils.getString(context, "report_state_str", "");
        if (TextUtils.isEmpty(stateInfoString)) {
            reportStates = new ReportState[3];
        } else {
            try {
                reportStates = JsonUtils.fromJson(stateInfoString, ReportState[].class);
            } catch (JsonSyntaxException e) {
                reportStates = new ReportState[3];
            }
        }
    }

    private static ReportInfo buildReportInfo(DeviceInfo2 info, int patchId, boolean patchStatus, int patchStage, ErrorInfo errorInfo) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setAppKey(info.getAppKey());
        reportInfo.setDeviceToken(info.getDeviceToken());
        reportInfo.setPatchId(patchId);
        // Status true maps to 1 and false to 0; the device type joins brand and model with a
        // colon.
        reportInfo.setPatchStatus(patchStatus ? 1 : 0);
        reportInfo.setDeviceType(Build.BRAND + ":" + Build.MODEL);
        reportInfo.setSystemVersion(Build.VERSION.RELEASE);
        reportInfo.setPatchStage(patchStage);
        //使用用户版本号
        reportInfo.setAppVersion(info.getAppVersion());
        reportInfo.setMessage(errorInfo);
        return reportInfo;
    }

    /**
     * For stages outside 1 to 3, getState returns null and setState stores nothing, so such a
     * stage is sent every time and is never marked reported.
     */
    private ReportState getState(int patchStage, ReportState[] states) {
        switch (patchStage) {
            case 1:
                return states[0];
            case 2:
                return states[1];
            case 3:
                return states[2];
            default:
                return null;
        }
    }

    private static void setState(int stage, ReportState state, ReportState[] states) {
        switch (stage) {
            case 1:
                states[0] = state;
                break;
            case 2:
                states[1] = state;
                break;
            case 3:
                states[2] = state;
                break;
        }
    }

    private void report(final ReportInfo reportInfo) {
        // The updated states are saved before sending, so a pending report keeps reported false if
        // the app stops before a reply arrives.
        PrefsUtils.putString(context, "report_state_str", JsonUtils.toJson(reportStates));
        com.tencent.tinker.lib.util.TinkerLog.i("ReportWorker", "上报数据" + reportInfo.toString());
        apiClient.reportPatchStatus(reportInfo, new HttpClient.ResponseCallback<Response2>() {
            @Override
            public void onSuccess(Object o) {
                // The stage's reported flag is set and saved only on success; on error it stays
                // false, so the same result is sent again on the next call.
                ReportState state = getState(reportInfo.getPatchStage(), reportStates);
                if (state != null) {
                    state.reported = true;
                    PrefsUtils.putString(context, "report_state_str", JsonUtils.toJson(reportStates));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 判断错误码是否有意义（需要上报）
     */
    private boolean isIgnorableError(int errorCode) {
        // Returns false only for codes -2 and -8; reportPatchResult drops those without reporting.
        return errorCode != -2 && errorCode != -8;
    }

    public void reportPatchResult(int patchId, int patchStage, boolean patchStatus, int errorCode, String errorMessage, int patchVersion) {
        if (!isIgnorableError(errorCode)) {
            com.tencent.tinker.lib.util.TinkerLog.i("ReportWorker", "无意义的的错误码：" + errorCode);
            return;
        }
        ReportState state = getState(patchStage, reportStates);
        // The first report for a stage creates its state with reported false.
        if (state == null) {
            setState(patchStage, new ReportState(patchParams.getAppVersion(), patchVersion, errorMessage), reportStates);
        } else if (state.appVersion.equals(patchParams.getAppVersion()) && state.patchVersion == patchVersion) {
            if (!TextUtils.isEmpty(state.message) && state.message.equals(errorMessage) && state.reported) {
                return;
            } else {
                state.message = errorMessage;
                state.reported = false;
            }
        } else {
            // A different app or patch version overwrites the record and reports afresh.
            state.appVersion = patchParams.getAppVersion();
            state.patchVersion = patchVersion;
            state.message = errorMessage;
            state.reported = false;
        }

        ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMessage);
        ReportInfo reportInfo = buildReportInfo(patchParams, patchId, patchStatus, patchStage, errorInfo);
        report(reportInfo);
    }

    private class ReportState {
        String appVersion;
        String message;
        boolean reported;
        int patchVersion;

        ReportState(String appVersion, int patchVersion, String message) {
            this.appVersion = appVersion;
            this.patchVersion = patchVersion;
            this.message = message;
        }
    }
}
