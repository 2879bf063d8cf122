/*
 * Collects failures during Tinker patch synthesis and announces the outcome through
 * PatchResultReceiver.sendErrorBroadcast on the main thread. onPatchServiceStart empties the
 * stored Runnables. Each failure callback stores a Runnable that sends one broadcast.
 * onPatchResult posts a "Success" broadcast, or the stored Runnable with the lowest key, or a
 * generic one when nothing was stored. Entries stay until the next onPatchServiceStart.
 */
package com.youzan.hotpatch.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.youzan.hotpatch.receiver.PatchResultReceiver;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PatchReporter extends DefaultPatchReporter {
    // 合成失败时记录的回调，在合成结束时投递到主线程
    private SparseArray<Runnable> pendingRunnables = new SparseArray<>();

    /**
     * This handler is bound to the main looper, so each broadcast is sent on the UI thread
     * whatever thread calls onPatchResult.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public PatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent upgradeIntent) {
        super.onPatchServiceStart(upgradeIntent);
        // Clearing at each start keeps failures left from an earlier run from being reported for
        // this one.
        pendingRunnables.clear();
    }

    @Override
    public void onPatchPackageCheckFail(final File patchFile, final int errorCode) {
        super.onPatchPackageCheckFail(patchFile, errorCode);
        // Only this callback keys by errorCode, so its entry can sit beside the shared -1000001
        // entry. SparseArray orders keys ascending, so with keys -3 and -1000001 present,
        // valueAt(0) returns the -1000001 entry.
        pendingRunnables.put(errorCode, new Runnable() {
            @Override
            public void run() {
                PatchResultReceiver.sendErrorBroadcast(errorCode, String.format(Locale.getDefault(), "patchReporter onPatchPackageCheckFail: package check failed. path: %s, code: %d",
                        patchFile.getAbsolutePath(), errorCode), context);
            }
        });
    }

    @Override
    public void onPatchVersionCheckFail(final File patchFile, SharePatchInfo oldPatchInfo, final String newPatchMd5) {
        super.onPatchVersionCheckFail(patchFile, oldPatchInfo, newPatchMd5);
        // All the callbacks below share key -1000001, so the last one to run replaces the others.
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchResultReceiver.sendErrorBroadcast(-1000001, String.format("patchReporter onPatchVersionCheckFail: patch version exist. path: %s, version: %s",
                        patchFile.getAbsolutePath(), newPatchMd5), context);
            }
        });
    }

    @Override
    public void onPatchTypeExtractFail(final File patchFile, final File targetPath, final String destFileMd5, final int fileType) {
        super.onPatchTypeExtractFail(patchFile, targetPath, destFileMd5, fileType);
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                // fileType is turned into readable text by ShareTinkerInternals.getTypeString, and
                // destFileMd5 is printed as the file name.
                PatchResultReceiver.sendErrorBroadcast(-1000001, String.format("patchReporter onPatchTypeExtractFail: file extract fail type: %s, path: %s, extractTo: %s, filename: %s",
                        ShareTinkerInternals.getTypeString(fileType), patchFile.getPath(), targetPath.getPath(), destFileMd5), context);
            }
        });
    }

    @Override
    public void onPatchInfoCorrupted(final File patchFile, final String oldInfo, final String newInfo) {
        super.onPatchInfoCorrupted(patchFile, oldInfo, newInfo);
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchResultReceiver.sendErrorBroadcast(-1000001, "更新info文件时发生损坏", context);
            }
        });
    }

    @Override
    public void onPatchException(final File patchFile, final Throwable e) {
        super.onPatchException(patchFile, e);
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchResultReceiver.sendErrorBroadcast(-1000001, String.format("patchReporter onPatchException: patch exception path: %s, throwable: %s",
                        patchFile.getAbsolutePath(), e.getMessage()), context);
            }
        });
    }

    @Override
    public void onPatchDexOptFail(final File patchFile, final List<File> failedDex, final Throwable throwable) {
        super.onPatchDexOptFail(patchFile, failedDex, throwable);
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                // The message reports how many dex files failed, not their names, plus the
                // throwable's message.
                PatchResultReceiver.sendErrorBroadcast(-1000001, String.format(Locale.getDefault(), "patchReporter onPatchDexOptFail: dex opt fail path: %s, dex size: %d, exception: %s",
                        patchFile.getAbsolutePath(), failedDex.size(), throwable.getMessage()), context);
            }
        });
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        super.onPatchResult(patchFile, success, cost);
        if (success) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Success uses the same code, -1000001, as most failures, so only the message
                    // "Success" tells it apart.
                    PatchResultReceiver.sendErrorBroadcast(-1000001, "Success", context);
                }
            });
            return;
        }

        // The size check routes an empty array to the generic broadcast below instead of calling
        // valueAt(0).
        Runnable target = pendingRunnables.size() > 0 ? pendingRunnables.valueAt(0) : null;
        if (target != null) {
            mainHandler.post(target);
        } else {
            // This runs when no failure callback stored anything since the last
            // onPatchServiceStart.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PatchResultReceiver.sendErrorBroadcast(-1000001,"未知异常", context);
                }
            });
        }
    }
}
