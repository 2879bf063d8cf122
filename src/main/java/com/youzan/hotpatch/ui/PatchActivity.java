/*
 * Debug screen that works in one of two modes chosen by launch extras. It either shows a patch
 * load result, or lets the user apply the patch file whose path was passed in. onCreate reads the
 * extras, registers a local receiver for the compose result, and then hides the views that do not
 * belong to the current mode. Tapping patch checks storage permission, asking for it if needed,
 * and starts composing. The result broadcast re-enables the button and shows success or failure.
 * The restart buttons schedule a relaunch through AlarmManager and exit the process.
 */
package com.youzan.hotpatch.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.hotpatch.PatchManager;
import com.youzan.hotpatch.R;

public class PatchActivity extends android.support.v7.app.AppCompatActivity {

  private Button patchButton;
  private Button restartButton;
  private TextView patchResultText;
  private TextView loadResultText;
  private Button cleanRestartButton;
  private BroadcastReceiver patchResultReceiver;

  private String patchPath;
  private boolean isLoadResult;

  private String loadMessage;
  private boolean loadSuccess;

  /**
   * In load-result mode the compose controls are hidden and the load outcome is shown; in compose
   * mode the load section and the clean-restart button are hidden instead.
   */
  private void refreshResultViews() {
    if (isLoadResult) {
      findViewById(R.id.ll_patch).setVisibility(View.GONE);
      patchButton.setVisibility(View.GONE);
      findViewById(R.id.btReStart).setVisibility(View.GONE);
      if (loadSuccess) {
        loadResultText.setText("加载成功");
      } else {
        loadResultText.setText("加载失败" + loadMessage);
      }
    } else {
      findViewById(R.id.ll_load).setVisibility(View.GONE);
      cleanRestartButton.setVisibility(View.GONE);
    }
  }

  private void registerResultReceiver() {
    patchResultReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        // Re-enables the button that startCompose disabled, whatever the outcome.
        patchButton.setClickable(true);
        patchButton.setText("补丁合成");

        // A missing "result" extra counts as failure; a missing message is appended as the text
        // "null".
        boolean patchSuccess = intent.getBooleanExtra("result", false);
        String message = intent.getStringExtra("message");
        if (patchSuccess) {
          patchResultText.setText("合成成功");
        } else {
          patchResultText.setText("合成失败:" + message);
        }
      }
    };
    // This must match the action of the result broadcast. The registration is undone in onDestroy
    // through the same LocalBroadcastManager.getInstance(this).
    IntentFilter filter = new IntentFilter("com.youzan.app.PATCH_RESULT");
    android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(patchResultReceiver, filter);
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    patchPath = intent.getStringExtra("key_path");
    isLoadResult = intent.getBooleanExtra("key_is_load_result", false);
    // These use the same "message" and "result" keys as the compose broadcast, but here they come
    // from the launching intent and describe a load result.
    loadMessage = intent.getStringExtra("message");
    loadSuccess = intent.getBooleanExtra("result", false);
    // The toast only warns; an empty path later makes startCompose do nothing.
    if (!isLoadResult && TextUtils.isEmpty(patchPath)) {
      Toast.makeText(PatchActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
    }
  }

  private void startCompose() {
    // When the path is empty or PatchManager is null, nothing happens and the button stays
    // enabled.
    if (!TextUtils.isEmpty(patchPath)) {
      PatchManager patchManager = PatchManager.getInstance();
      if (patchManager != null) {
        patchButton.setClickable(false);
        patchButton.setText("合成中");
        patchManager.applyDebugPatch(patchPath);
      }
    }
  }

  private void checkStoragePermission() {
    // Despite its name, this holds whether Android suggests showing a rationale, which is true
    // after an earlier denial without "don't ask again".
    boolean hasPermission =
        android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    SharedPreferences prefs = getSharedPreferences("LOCAL_DATAS", Context.MODE_PRIVATE);
    boolean isFirst = prefs.getBoolean("is_first_request", true);
    // The dialog is requested on the very first attempt or when a rationale is suggested;
    // otherwise the permission is treated as permanently denied and the user is pointed to
    // settings.
    if (hasPermission || isFirst) {
      android.support.v4.app.ActivityCompat.requestPermissions(this,
          new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 4101);
      // Cleared after the first request, so later attempts where shouldShowRequestPermissionRationale returns false go to the
      // snackbar instead.
      prefs.edit().putBoolean("is_first_request", false).apply();
    } else {
      showPermissionSnackbar();
    }
  }

  private void showPermissionSnackbar() {
    Snackbar sb =
        Snackbar.make(patchResultText, "需要权限继续", 0).setAction("去设置", new View.OnClickListener() {
          @Override public void onClick(View v) {
            Uri packageUri = Uri.fromParts("package", getPackageName(), null);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            startActivityForResult(intent, 4102);
          }
        });
    sb.show();
  }

  private boolean hasStoragePermission() {
    return android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        == PackageManager.PERMISSION_GRANTED;
  }

  private void restartApp() {
    // Without a launcher intent, for example in an app with no launcher activity, the method
    // returns without exiting.
    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
    if (mStartActivity == null) {
      com.tencent.tinker.lib.util.TinkerLog.d("PatchActivity", "no launchIntent");
      return;
    }
    // These flags make the relaunch start a fresh task that opens at the launcher activity.
    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pi = PendingIntent.getActivity(this, 39030, mStartActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
    AlarmManager alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
    if (alarmManager == null) {
      com.tencent.tinker.lib.util.TinkerLog.d("PatchActivity", "no AlarmManager");
      return;
    }
    // The alarm fires 100 ms from now, after System.exit has ended the process, so the app comes
    // back in a new process; RTC does not wake a sleeping device.
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
    System.exit(0);
  }

  @SuppressWarnings("unused") public void OnCleanPatchReStart(View v) {
    final PatchManager patchManager = PatchManager.getInstance();
    if (patchManager != null) {
      // Calls start() on the manager before the restart.
      patchManager.start();
      restartApp();
    }
  }

  @SuppressWarnings("ConstantConditions")
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_patch);
    patchResultText = (TextView) findViewById(R.id.tvPatchResult);
    patchButton = (Button) findViewById(R.id.btPatch);
    restartButton = (Button) findViewById(R.id.btReStart);
    loadResultText = (TextView) findViewById(R.id.tvLoadResult);
    cleanRestartButton = (Button) findViewById(R.id.btCleanPatchReStart);
    setTitle("热修复");
    readIntentExtras();
    registerResultReceiver();
    refreshResultViews();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Uses the same LocalBroadcastManager instance that registerResultReceiver used, so the
    // receiver does not outlive the activity.
    android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(patchResultReceiver);
  }

  @SuppressWarnings("unused") public void onPatch(View v) {
    if (hasStoragePermission()) {
      startCompose();
    } else {
      checkStoragePermission();
    }
  }

  @SuppressWarnings("unused") public void onReStart(View v) {
    restartApp();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // 4101 matches the request code used in checkStoragePermission; other codes go straight to the
    // superclass.
    if (requestCode == 4101) {
      boolean success = true;
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          success = false;
          break;
        }
      }
      if (!success) {
        Toast.makeText(PatchActivity.this, "权限不足", Toast.LENGTH_SHORT).show();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return;
      }
      // Composing continues automatically once every requested permission is granted, so the user
      // does not need to tap again.
      startCompose();
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
