/*
 * Relays Tinker patch-load outcomes to PatchManager. Most failure callbacks do not report at once.
 * Each stores a Runnable under the key -1000001, which replaces any earlier one, so only the
 * latest failure is kept. onLoadResult then posts the stored Runnable to the main thread and drops
 * it. When none is stored, onLoadResult reports success for code 0, or failure otherwise, directly
 * on the calling thread. A failure callback must therefore run before onLoadResult for its message
 * to be the one reported.
 */
package com.youzan.hotpatch.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.youzan.hotpatch.PatchManager;
import com.youzan.hotpatch.model.LoadResult;

import java.io.File;
import java.util.Locale;

public class PatchLoadReporter extends DefaultLoadReporter {

    // 加载失败时记录的回调，按加载结果码取出后投递到主线程
    private SparseArray<Runnable> pendingRunnables = new SparseArray<>();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public PatchLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File file, int errorCode) {
        super.onLoadPatchListenerReceiveFail(file, errorCode);
        // This failure is reported at once through onPatchResult rather than onLoadResult, with
        // the callback name as the message.
        PatchManager.getInstance().onPatchResult(false, errorCode, "onLoadPatchListenerReceiveFail");
    }

    @Override
    public void onLoadResult(final File patchFile, final int loadCode, long cost) {
        super.onLoadResult(patchFile, loadCode, cost);

        // All failure callbacks below are stored under key -1000001, so a stored one is looked up
        // by that key.
        Runnable pendingRunnable = pendingRunnables.get(-1000001);
        // With no stored failure, loadCode alone decides success. For example, 0 reports true and
        // -2 reports false, both with the LoadResult text as the message.
        if (pendingRunnable == null) {
            switch (loadCode) {
                case 0:
                    LoadResult result = new LoadResult(patchFile.getPath(), cost, loadCode);
                    PatchManager.getInstance().onLoadResult(true,loadCode,result.toString());
                    break;
                default:
                    LoadResult otherResult = new LoadResult(patchFile.getPath(), cost, loadCode);
                    PatchManager.getInstance().onLoadResult(false,loadCode,otherResult.toString());
                    break;
            }
        } else {
            // post only queues the Runnable, so removing the entry right after is fine. Removing
            // it keeps a later onLoadResult from replaying this failure.
            mainHandler.post(pendingRunnable);
            pendingRunnables.remove(-1000001);
        }
    }

    @Override
    public void onLoadFileNotFound(final File file, final int fileType, final boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
        // The reported code is -1000001, not fileType. The message carries the absolute file,
        // fileType and isDirectory.
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchManager.getInstance().onLoadResult(false, -1000001,
                        String.format(Locale.getDefault(), "patch loadReporter onLoadFileNotFound: patch file not found: %s, fileType: %d, isDirectory: %b",
                                file.getAbsoluteFile(), fileType, isDirectory));
            }
        });
    }

    @Override
    public void onLoadPatchInfoCorrupted(final String oldVersion, final String newVersion, final File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
        // The message names the info file and the old and new versions passed in.
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchManager.getInstance().onLoadResult(false, -1000001,
                        String.format(Locale.getDefault(), "patch loadReporter onLoadPatchInfoCorrupted: patch info file damage: %s, from version: %s to version: %s",
                                patchInfoFile.getAbsolutePath(), oldVersion, newVersion));
            }
        });
    }

    @Override
    public void onLoadException(Throwable thr, int errorCode) {
        super.onLoadException(thr, errorCode);
        // Unlike the file-not-found, info and md5 callbacks, this reports Tinker's errorCode
        // itself. The message is thr.toString().
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchManager.getInstance().onLoadResult(false, errorCode,
                        thr.toString());
            }
        });
    }

    @Override
    public void onLoadFileMd5Mismatch(final File file, final int fileType) {
        super.onLoadFileMd5Mismatch(file, fileType);
        // The message carries the file path and fileType, and the code is -1000001.
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchManager.getInstance().onLoadResult(false, -1000001,
                        String.format(Locale.getDefault(), "patch load Reporter onLoadFileMd5Mismatch: patch file md5 mismatch file: %s, fileType: %d",
                                file.getAbsolutePath(), fileType));
            }
        });
    }

    @Override
    public void onLoadPackageCheckFail(final File file, final int errorCode) {
        super.onLoadPackageCheckFail(file, errorCode);
        // errorCode is used as the reported code and also appears in the message next to the file
        // path.
        pendingRunnables.put(-1000001, new Runnable() {
            @Override
            public void run() {
                PatchManager.getInstance().onLoadResult(false, errorCode,
                        String.format(Locale.getDefault(), "patch loadReporter onLoadPackageCheckFail: load patch package check fail file path: %s, errorCode: %d",
                                file.getAbsolutePath(), errorCode));
            }
        });
    }
}
