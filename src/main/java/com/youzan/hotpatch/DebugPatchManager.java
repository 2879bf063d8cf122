/*
 * Tracks a debug patch through loading, result and confirmation, using three flags that are saved
 * as JSON in preferences under one key so they survive restarts. loadPatch copies a local patch
 * file into app storage and hands it to Tinker. sendResult broadcasts an outcome within the
 * process. notifyResultOnIdle opens PatchActivity with the result, but only after sendResult has
 * recorded a success. Each change to the flags is written back at once.
 */
package com.youzan.hotpatch;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.youzan.hotpatch.ui.PatchActivity;
import com.youzan.hotpatch.utils.FileUtils;
import com.youzan.hotpatch.utils.JsonUtils;
import com.youzan.hotpatch.utils.PrefsUtils;

import java.io.File;

public class DebugPatchManager {
    private Context context;
    private DebugPatchState state;

    /**
     * Restores the saved flags; an empty or malformed JSON string falls back to a fresh state with
     * every flag false.
     */
    DebugPatchManager(Context context) {
        this.context = context;

        String stateStr = PrefsUtils.getString(context, "debug_patch_state_info", "");
        if (TextUtils.isEmpty(stateStr)) {
            state = new DebugPatchState();
        } else {
            try {
                state = JsonUtils.fromJson(stateStr, DebugPatchState.class);
            } catch (JsonSyntaxException e) {
                state = new DebugPatchState();
            }
        }
    }

    /**
     * Resets all three flags and saves them, so isPatchLoaded returns false and notifyResultOnIdle
     * does nothing until a new success is sent.
     */
    public void clearState() {
        state.patchLoaded = false;
        state.resultConfirmed = false;
        state.hasResult = false;
        PrefsUtils.putString(context, "debug_patch_state_info", JsonUtils.toJson(state));
    }

    public void loadPatch(String patchPath) {
        File patchFile = new File(patchPath);
        // A missing source file is reported through sendResult(false, ...) and leaves the saved
        // flags untouched.
        if (!patchFile.exists()) {
            sendResult(false, "文件未找到");
        } else {
            // The flags are saved before the copy and the Tinker call run.
            state.patchLoaded = true;
            state.resultConfirmed = false;
            state.hasResult = false;
            PrefsUtils.putString(context, "debug_patch_state_info", JsonUtils.toJson(state));

            // The patch is always staged at filesDir/debug.apk; any earlier file there is deleted
            // before the copy.
            String targetPatchPath = context.getFilesDir().getAbsolutePath() + "/debug.apk";
            File targetFile = new File(targetPatchPath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileUtils.copyFile(patchFile.getAbsolutePath(), targetPatchPath);
            com.tencent.tinker.lib.tinker.TinkerInstaller.onReceiveUpgradePatch(context, targetPatchPath);
        }
    }

    public void sendResult(boolean result, String message) {
        // Only a successful result sets hasResult; a failure leaves it unchanged. In both cases a
        // local broadcast carries result and message to receivers in this process.
        if (result) {
            state.hasResult = true;
            PrefsUtils.putString(context, "debug_patch_state_info", JsonUtils.toJson(state));
        }
        android.support.v4.content.LocalBroadcastManager manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.youzan.app.PATCH_RESULT");
        intent.putExtra("result", result);
        intent.putExtra("message", message);
        manager.sendBroadcast(intent);
    }

    public void notifyResultOnIdle(final boolean result, final String message) {
        // Must be called on a thread with a Looper, because the activity start is queued on
        // Looper.myQueue(). Returns early unless sendResult recorded a success.
        if (!state.hasResult) {
            return;
        }
        if (result) {
            state.resultConfirmed = true;
            PrefsUtils.putString(context, "debug_patch_state_info", JsonUtils.toJson(state));
        }
        // The idle handler returns false, so PatchActivity starts once, when the queue next goes
        // idle; FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Intent intent = new Intent(context, PatchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_is_load_result", true);
                intent.putExtra("result", result);
                intent.putExtra("message", message);
                context.startActivity(intent);
                return false;
            }
        });
    }

    public boolean isPatchLoaded() {
        return state.patchLoaded;
    }

    private class DebugPatchState {
        boolean patchLoaded;
        boolean hasResult;
        boolean resultConfirmed;
    }
}
