/*
 * Receives the patch result from the Tinker library, stops the patch process, and hands the result
 * to a static listener on the main thread. It blocks for up to 60 seconds while the listener runs.
 * On success it deletes the raw patch file. When a restart is needed and the static
 * waitScreenRestart flag is set, it kills its own process once the screen turns off. onCreate must
 * run before onPatchResult, because the main-thread Handler it creates is required for the
 * listener step.
 */
package com.youzan.hotpatch.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.youzan.hotpatch.PatchResultListener;
import com.youzan.hotpatch.utils.screen.ScreenOffWaiter;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DefaultPatchResultService extends DefaultTinkerResultService {

  /**
   * Static, so one setting applies to every instance; it is read only after a successful patch for
   * which checkIfNeedKill returns true.
   */
  private static boolean waitScreenRestart = false;

  public static void setWaitScreenRestart(boolean waitScreenRestart) {
    DefaultPatchResultService.waitScreenRestart = waitScreenRestart;
  }

  /**
   * A fresh latch is made for each result; the runnable posted to the main thread counts it down
   * after the listener returns.
   */
  private CountDownLatch callbackLatch;
  private static PatchResultListener resultListener = null;
  private Handler mainHandler;

  private void killSelf() {
    TinkerLog.i("Tinker.TinkerServerResultService", "app is background now, i can kill quietly");
    Process.killProcess(Process.myPid());
  }

  @Override public void onPatchResult(final PatchResult result) {
    if (result == null) {
      TinkerLog.e("Tinker.TinkerServerResultService", "received null result!!!!");
      return;
    } else {
      TinkerLog.i("Tinker.TinkerServerResultService", "receive result: %s", result.toString());
    }

    // The separate patch process is stopped first, before the listener is told about the result.
    TinkerServiceInternals.killTinkerPatchServiceProcess(this.getApplicationContext());

    // hand the result to the listener on the main thread and wait for it to finish
    if (resultListener != null && mainHandler != null) {
      callbackLatch = new CountDownLatch(1);
      mainHandler.post(new Runnable() {
        @Override public void run() {
          resultListener.onPatchResult(result);
          callbackLatch.countDown();
        }
      });
      TinkerLog.i("Tinker.TinkerServerResultService", "wait main handler callback finish");
      try {
        // Blocks the calling thread until the listener finishes or 60 seconds pass; on timeout the
        // false return is ignored and processing continues.
        callbackLatch.await(60, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        TinkerLog.e("Tinker.TinkerServerResultService", "Latch wait Error", e);
      }
      TinkerLog.i("Tinker.TinkerServerResultService", "handler callback finish had finish, just continue");
    }

    if (result.isSuccess) { // success
      TinkerLog.i("Tinker.TinkerServerResultService", "patch success, please restart process");

      File originPatchFile = new File(result.rawPatchFilePath);
      // Removes the downloaded patch file, whose contents have already been applied by this point.
      deleteRawPatchFile(originPatchFile);

      // The process is restarted only when checkIfNeedKill(result) is true. With waitScreenRestart unset,
      // nothing here kills the process.
      if (checkIfNeedKill(result)) {
        if (waitScreenRestart) {
          TinkerLog.i("Tinker.TinkerServerResultService", "tinker wait screen to restart process");
          // killSelf runs from the ScreenOffWaiter callback, so the process dies only when the
          // screen goes off and not while the user is looking at the app.
          new ScreenOffWaiter(this.getApplicationContext(),
              new ScreenOffWaiter.ScreenOffCallback() {
                @Override public void onScreenOff() {
                  killSelf();
                }
              });
        }
      } else {
        TinkerLog.i("Tinker.TinkerServerResultService", "I have already install the newly patch version!");
      }
    } else {
      TinkerLog.i("Tinker.TinkerServerResultService", "patch fail, please check reason");
    }
  }

  @Override public void onCreate() {
    super.onCreate();
    // Created here because onPatchResult() checks it for null before posting to it.
    this.mainHandler = new Handler(getMainLooper());
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Drops any listener runnable still queued on the main thread so that it does not run after
    // the service is gone.
    mainHandler.removeCallbacksAndMessages(null);
  }

  @Override protected void onHandleIntent(Intent intent) {
    super.onHandleIntent(intent);
  }
}
