/*
 * Drives hot-patch delivery through the Tinker library: a Builder checks the credentials and keeps
 * the built manager in a static field, and the constructor records the app's versionName, package
 * name and last loaded patch version for reports. fetchPatchUpdate runs a chain of checks and then
 * starts a PatchFetchWorker, whose callbacks move the idle/requesting/downloaded state and hand a
 * downloaded file to Tinker. Tinker's outcomes come back through onPatchResult and onLoadResult,
 * which move a patch id and version through the stored try_to, new_patched and new_loaded keys,
 * reporting each stage through ReportWorker. A rollback from the fetcher resets Tinker's patch
 * record and deletes the local file.
 */
package com.youzan.hotpatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.youzan.hotpatch.model.DeviceInfo2;
import com.youzan.hotpatch.model.PatchInfo;
import com.youzan.hotpatch.listener.PatchLoadReporter;
import com.youzan.hotpatch.listener.PatchReporter;
import com.youzan.hotpatch.service.DefaultPatchResultService;
import com.youzan.hotpatch.utils.ContextUtils;
import com.youzan.hotpatch.utils.DeviceUtils;
import com.youzan.hotpatch.utils.PrefsUtils;
import com.youzan.hotpatch.utils.ProcessKiller;
import com.youzan.hotpatch.utils.screen.ScreenOffWaiter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatchManager {
    private Context context;
    private ApplicationLike appLike;

    /**
     * Identity sent with reports: its channel field holds the app versionName, its device id the
     * package name, and its cpu count field the loaded patch version, so reports show which patch
     * is running.
     */
    private final DeviceInfo2 appInfo;
    /**
     * Built once by fillReportParams in the constructor and passed to the fetcher; a user id set
     * later through setUserId is not among its entries.
     */
    private Map<String, String> reportParams;

    private ReportWorker reporter;

    private PatchApiClient patchConfig;
    /**
     * Only location of the downloaded patch, named after the versionName, e.g. files/patch/2.3.0;
     * it is the path given to the fetcher and the file deleteLocalPatch removes.
     */
    private String patchFilePath;
    private PatchFetchWorker patchFetcher;

    // 0: idle, 1: requesting patch info, 2: patch downloaded
    private int state = 0;

    /**
     * Compared in fetchPatchUpdate against appInfo's device id, which holds the package name; a
     * match skips fetching.
     */
    private List<String> ignoredChannels;

    private DebugPatchManager debugChecker;

    private RollbackCallback rollbackCallback;
    /**
     * When true, rollbackPatch waits for the screen to turn off and then kills the app's
     * processes.
     */
    private boolean cleanOnScreenOff;

    /**
     * Set by Builder.build; getInstance returns null until a manager has been built, and each
     * later build replaces it.
     */
    private static PatchManager instance;

    /**
     * Order matters: fillReportParams reads appInfo, and initPatchFetcher needs reportParams,
     * patchConfig and patchFilePath to be set first.
     */
    private PatchManager(Context context,
                         String appId,
                         String appSecret,
                         String appKey) {
        ContextUtils.init(context);
        this.context = context;

        ignoredChannels = new ArrayList<>();

        appInfo = new DeviceInfo2();

        PackageManager packageManager = context.getPackageManager();
        try {
            // The versionName goes into the channel field and later names the patch file; if the
            // package lookup fails, "0.0.0" is used.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
            appInfo.setChannel(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInfo.setChannel("0.0.0");
        }

        appInfo.setAppKey(appKey);
        appInfo.setDeviceId(context.getPackageName());
        // Seeds the cpu count field with the loaded patch version that onLoadResult stored, 0 when
        // none, so the first reports name the patch already running.
        appInfo.setCpuCount(PrefsUtils.get(context, "new_loaded_patch_version", 0));
        appInfo.setRomVersion(DeviceUtils.getRomInfo(context).toString());

        fillReportParams(appInfo);

        patchConfig = new PatchApiClient(appId, appSecret);

        String patchBasePath = context.getFilesDir().getPath() + "/patch";
        patchFilePath = patchBasePath + "/" + appInfo.getChannel();

        // Removes each entry under the patch directory whose name differs from the current
        // versionName, e.g. with versionName 2.3.0 a leftover 2.2.0 file is deleted, so files from
        // another app version do not linger.
        File patchBase = new File(patchBasePath);
        if (patchBase.exists()) {
            for (File file : patchBase.listFiles()) {
                if (!TextUtils.equals(file.getName(), appInfo.getChannel())) {
                    file.delete();
                }
            }
        }

        debugChecker = new DebugPatchManager(context);
        initPatchFetcher();

        reporter = new ReportWorker(context, appInfo, patchConfig);
    }

    public static PatchManager getInstance() {
        return instance;
    }

    /**
     * Puts the device id (the package name), model and SDK version of appInfo into a fresh map
     * under the keys channel, deviceModel and systemVersion.
     */
    private void fillReportParams(DeviceInfo2 appInfo) {
        reportParams = new HashMap<>();
        reportParams.put("channel", appInfo.getDeviceId());
        reportParams.put("deviceModel", appInfo.getModel());
        reportParams.put("systemVersion", appInfo.getSdkVersion());
    }

    // Report stages: 1 download, 2 patch, 3 load
    private void initPatchFetcher() {
        // The callbacks share the state field: shouldFetch admits a request only from idle, and
        // every outcome except a download sets it back to idle; after a download it stays at 2
        // until onPatchResult or onLoadResult resets it in the main process.
        patchFetcher = new PatchFetchWorker(appInfo, reportParams, patchConfig, patchFilePath, new PatchFetchWorker.FetchCallback() {
            @Override
            public void onPatchError(PatchInfo patchInfo, int errorCode, String errorMessage) {
                state = 0;
                com.tencent.tinker.lib.util.TinkerLog.e("TinkerManager", "download patch error");
                com.tencent.tinker.lib.util.TinkerLog.e("TinkerManager", errorMessage);
                // Reports the failed download as stage 1 with the fetcher's message.
                reporter.reportPatchResult(patchInfo.getPatchId(), 1, false, -1000001, errorMessage, patchInfo.getPatchVersion());
            }

            @Override
            public void onPatchDownloaded(PatchInfo patchInfo, String downloadPath) {
                com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "download patch success");
                reporter.reportPatchResult(patchInfo.getPatchId(), 1, true, -1000001, "Success", patchInfo.getPatchVersion());

                // The id and version are stored before installation starts, so onPatchResult,
                // which runs once Tinker has finished, can tell which patch the result belongs to.
                state = 2;

                PrefsUtils.put(context, "try_to_id", patchInfo.getPatchId());
                PrefsUtils.put(context, "try_to_version", patchInfo.getPatchVersion());

                // Hands the file to Tinker, which applies it through the reporters, listener and
                // result service registered in installTinker.
                TinkerInstaller.onReceiveUpgradePatch(context, downloadPath);
            }

            @Override
            public void onFailure(String msg) {
                state = 0;
                com.tencent.tinker.lib.util.TinkerLog.e("TinkerManager", "request PatchInfo error");
                com.tencent.tinker.lib.util.TinkerLog.e("TinkerManager", msg);
            }

            @Override
            public boolean shouldFetch() {
                // Test-and-set gate: the first caller moves idle to requesting and gets true;
                // while a request or downloaded patch is pending, callers get false, so repeated
                // fetchPatchUpdate calls do not overlap.
                if (state == 0) {
                    state = 1;
                    return true;
                }

                return false;
            }

            @Override
            public void onAlreadyLoaded() {
                state = 0;
                com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "patch has been load");
            }

            @Override
            public void onRollback() {
                // Besides resetting Tinker and the local file, it clears the new_patched keys, so
                // a following onLoadResult reads id 0 and records no loaded patch.
                state = 0;
                rollbackPatch();
                deleteLocalPatch();
                PrefsUtils.put(context, "new_patched_patch_version", 0);
                PrefsUtils.put(context, "new_patched_patch_id", 0);
                com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "rollback patch");
            }
        });
    }

    /**
     * Does nothing when Tinker has no loaded patch. Otherwise it notifies rollbackCallback if one
     * is set, optionally schedules a process kill for the next screen-off, and rewrites Tinker's
     * patch info file under its lock file.
     */
    private void rollbackPatch() {
        Tinker tinkerClient = Tinker.with(context);
        if (!tinkerClient.isTinkerLoaded()) {
            com.tencent.tinker.lib.util.TinkerLog.w("Tinker.PatchRequestCallback", "TinkerPatchRequestCallback: onPatchRollback, tinker is not loaded, just return");
            return;
        }

        if (rollbackCallback != null) {
            rollbackCallback.onPatchRollback();
        }

        if (cleanOnScreenOff) {
            com.tencent.tinker.lib.util.TinkerLog.i("Tinker.PatchRequestCallback", "tinker wait screen to clean patch and kill all process");
            new ScreenOffWaiter(context, new ScreenOffWaiter.ScreenOffCallback() {
                @Override
                public void onScreenOff() {
                    ProcessKiller.killAll(context);
                }
            });
        }
        // Read only after the isTinkerLoaded check above, so a load result is present; the new
        // record keeps this version together with the fixed version string, the build fingerprint
        // and "odex".
        String currentVersion = tinkerClient.getTinkerLoadResultIfPresent().currentVersion;
        SharePatchInfo rollbackInfo = new SharePatchInfo(currentVersion, "00000000000000000000000000000000", Build.FINGERPRINT, "odex");
        SharePatchInfo.rewritePatchInfoFileWithLock(tinkerClient.getPatchInfoFile(), rollbackInfo, tinkerClient.getPatchInfoLockFile());
    }

    /**
     * Deletes only the file at patchFilePath and returns File.delete's result, which is false when
     * the file is absent.
     */
    private boolean deleteLocalPatch() {
        File desFile = new File(patchFilePath);
        return desFile.delete();
    }


    /**
     * Registers the load and patch reporters, listener, result service and upgrade patcher with
     * Tinker only if it is not yet installed; appLike is stored in either case.
     */
    public PatchManager installTinker(ApplicationLike appLike) {
        this.appLike = appLike;

        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(appLike,
                    new PatchLoadReporter(context),
                    new PatchReporter(context),
                    new com.tencent.tinker.lib.listener.DefaultPatchListener(context),
                    DefaultPatchResultService.class,
                    new com.tencent.tinker.lib.patch.UpgradePatch());
        }

        return this;
    }

    /**
     * Passes the flag to the static DefaultPatchResultService.setWaitScreenRestart, so it applies
     * to the service as a whole, not just this manager.
     */
    public PatchManager setPatchResultEnabled(boolean isEnable) {
        DefaultPatchResultService.setWaitScreenRestart(isEnable);
        return this;
    }


    public void applyDebugPatch(String path) {
        debugChecker.loadPatch(path);
    }

    /**
     * Ignored outside the main process. A loaded debug patch takes the result and nothing is
     * reported; otherwise the id and version saved at download time are reported as stage 2 and,
     * on success, copied into the new_patched keys that onLoadResult reads. With no saved download
     * both read as 0.
     */
    public void onPatchResult(boolean isSuccess, int code, String message) {
        com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "onPatchResult: isSuccess = " + isSuccess + ", code = " + code + ", message = " + message);

        if (!ShareTinkerInternals.isInMainProcess(context)) {
            com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "非主进程，不进行处理");
            return;
        }

        state = 0;
        if (debugChecker != null && debugChecker.isPatchLoaded()) {
            debugChecker.sendResult(isSuccess, message);
            return;
        }

        int id = PrefsUtils.get(context, "try_to_id", 0);
        int version = PrefsUtils.get(context, "try_to_version", 0);
        if (isSuccess) {
            reporter.reportPatchResult(id, 2, true, code, "Success", version);
            PrefsUtils.put(context, "new_patched_patch_id", id);
            PrefsUtils.put(context, "new_patched_patch_version", version);
        } else {
            reporter.reportPatchResult(id, 2, false, code, message, version);
        }
    }

    public PatchManager enableReflectLoader() {
        ReflectLibrary.install(context);
        return this;
    }


    /**
     * rollbackPatch reads this flag when a rollback happens, so it only has to be set before then.
     */
    public PatchManager setCleanOnScreenOff(boolean cleanOnScreenOff) {
        this.cleanOnScreenOff = cleanOnScreenOff;
        return this;
    }

    /**
     * Changes appInfo only; the reportParams map built in the constructor keeps its entries.
     */
    public void setUserId(String userId) {
        this.appInfo.setUserId(userId);
    }

    /**
     * Main process only. Promotes the new_patched pair: e.g. id 7, version 3 and success reports
     * stage 3, stores 7 and 3 as loaded and sets the cpu count field to 3; on failure the loaded
     * pair and field become 0 and the failure is reported, and when either patched value is 0 they
     * become 0 with no report.
     */
    public void onLoadResult(boolean isSuccess, int code, String message) {
        com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "onLoadResult: isSuccess = " + isSuccess + ", code = " + code + ", message = " + message);
        if (!ShareTinkerInternals.isInMainProcess(context)) {
            com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "子进程，不进行上报");
            return;
        }

        state = 0;

        if (debugChecker != null && debugChecker.isPatchLoaded()) {
            debugChecker.notifyResultOnIdle(isSuccess, message);
            return;
        }

        int patchedId = PrefsUtils.get(context, "new_patched_patch_id", 0);
        int patchedVersion = PrefsUtils.get(context, "new_patched_patch_version", 0);
        com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "patched_patch_id is " + patchedId);
        if (patchedId == 0 || patchedVersion == 0) {
            PrefsUtils.put(context, "new_loaded_patch_id", 0);
            PrefsUtils.put(context, "new_loaded_patch_version", 0);
            appInfo.setCpuCount(0);
            return;
        }

        if (isSuccess) {
            reporter.reportPatchResult(patchedId, 3, true, -1000001, "Success", patchedVersion);
            PrefsUtils.put(context, "new_loaded_patch_id", patchedId);
            PrefsUtils.put(context, "new_loaded_patch_version", patchedVersion);
            appInfo.setCpuCount(patchedVersion);
        } else {
            PrefsUtils.put(context, "new_loaded_patch_id", 0);
            PrefsUtils.put(context, "new_loaded_patch_version", 0);
            appInfo.setCpuCount(0);

            reporter.reportPatchResult(patchedId, 3, false, code, message, patchedVersion);
        }
    }

    /**
     * Clears the debug checker's state and then has Tinker clean its patch through restartTinker.
     */
    public void start() {
        debugChecker.clearState();
        restartTinker();
    }

    /**
     * Takes effect on the next fetchPatchUpdate call; duplicates are kept but match the same way.
     */
    public void addIgnoredChannel(String channel) {
        ignoredChannels.add(channel);
    }


    /**
     * Each check that fails logs and returns early: ignored channel (matched against the device id
     * field, i.e. the package name), loaded debug patch, missing or disabled Tinker, then non-main
     * process. The fetcher's shouldFetch callback above then decides whether a request is actually
     * sent.
     */
    @MainThread
    public PatchManager fetchPatchUpdate() {
        if (!TextUtils.isEmpty(appInfo.getDeviceId()) && ignoredChannels.contains(appInfo.getDeviceId())) {
            com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", String.format("channel %s is ignored", appInfo.getDeviceId()));
            return this;
        }

        if (debugChecker.isPatchLoaded()) {
            com.tencent.tinker.lib.util.TinkerLog.i("TinkerManager", "Debug补丁存在，不进行网络补丁查询");
            return this;
        }

        Tinker tinkerClient = Tinker.with(context);
        if (tinkerClient == null) {
            com.tencent.tinker.lib.util.TinkerLog.e("Tinker.TinkerPatch", "fetchPatchUpdate, tinkerServerClient or tinkerClient is null, just return");
            return this;
        }

        if (!tinkerClient.isTinkerEnabled() || !ShareTinkerInternals.isTinkerEnableWithSharedPreferences(context)) {
            com.tencent.tinker.lib.util.TinkerLog.e("Tinker.TinkerPatch", "fetchPatchUpdate, tinker is disable, just return");
            return this;
        }

        if (tinkerClient.isMainProcess()) {
            patchFetcher.start();
        }

        return this;
    }

    public PatchManager restartTinker() {
        Tinker.with(context).cleanPatch();
        return this;
    }

    public static class Builder {
        private Context context;
        private String appId;
        private String appSecret;
        private String appKey;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Rejects a null appId, appSecret or context and a null or empty appKey with
         * RuntimeException, then stores the new manager as the static instance.
         */
        public PatchManager build() {
            if (appId == null) {
                throw new RuntimeException("appId can not be null");
            }
            if (appSecret == null) {
                throw new RuntimeException("appSecret can not be null");
            }
            if (context == null) {
                throw new RuntimeException("context can not be null");
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new RuntimeException("appKey can not be null");
            }

            PatchManager manager = new PatchManager(context, appId, appSecret, appKey);
            instance = manager;
            return manager;
        }
    }
}
