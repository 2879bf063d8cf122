/*
 * Activity that hosts a CaptureFragment and returns the first decoded text as EXTRA_TEXT of a
 * RESULT_OK intent before finishing. The fragment is created in onCreate, or looked up again after
 * recreation, and the activity registers as its preview listener and result callback. onResume
 * asks for a fresh one-shot preview each time. A preview error without the camera permission
 * triggers a single permission request, guarded by permissionRequested. Granting restarts the
 * preview, while a permanent denial offers the app settings screen or closes the activity.
 */
package com.youzan.scan;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.youzan.mobile.zanpermissions.PermissionCallback;
import com.youzan.mobile.zanpermissions.PermissionDialogListener;
import com.youzan.mobile.zanpermissions.PermissionUtils;

import java.util.List;

public class CaptureActivity extends android.support.v7.app.AppCompatActivity implements PermissionCallback,
    CameraPreview.PreviewStateListener, DecodeHandler.ResultCallback2 {

  private static final String[] CAMERA_PERMISSIONS = new String[] {
      Manifest.permission.CAMERA
  };

  protected CaptureFragment captureFragment;
  /**
   * Keeps onError from requesting the permission again while a request is pending; reset on grant
   * and on return from the settings screen.
   */
  private boolean permissionRequested;

  /**
   * Subclasses can override this to supply another layout, which must still contain
   * R.id.capture_fragment.
   */
  public int getLayoutId() {
    return R.layout.activity_capture;
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // When the helper returns false the activity finishes directly; otherwise the dialog's buttons
    // choose between opening settings and finishing.
    if (!PermissionUtils.checkDeniedPermissionsNeverAskAgain(this,
        getString(R.string.permission_denied_notice, getApplicationInfo().loadLabel(getPackageManager())),
        R.string.permission_setting, android.R.string.cancel, perms, new PermissionDialogListener() {
          @Override
          public void onConfirm() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            // Request code 1 is matched in onActivityResult so a new permission request is allowed
            // after the user returns.
            startActivityForResult(intent, 1);
          }

          @Override
          public void onCancel() {
            finish();
          }
        })) {
      finish();
    }
  }

  @Override
  public void onError(Throwable e) {
    // With the permission already granted the error is genuine, so it is logged and the screen
    // closes; without it, the error is treated as the missing permission and one request is made.
    if (PermissionUtils.hasPermissions(this, CAMERA_PERMISSIONS)) {
      Log.d(CaptureActivity.class.getSimpleName(), "on preview error!", e);
      finish();
    } else if (!permissionRequested) {
      PermissionUtils.requestPermissions(this, 1, CAMERA_PERMISSIONS);
      permissionRequested = true;
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // The camera can now be opened, so the one-shot preview is restarted.
    captureFragment.startPreview(true);
    permissionRequested = false;
  }

  @Override
  public void onPreviewStateChanged(boolean previewing) {

  }

  @Override
  public void onResult(String result) {
    Intent intent = new Intent();
    intent.putExtra(Intent.EXTRA_TEXT, result);
    setResult(RESULT_OK, intent);
    finish();
  }

  public CaptureFragment createCaptureFragment() {
    return new CaptureFragment();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      permissionRequested = false;
    }
  }

  @Override
  public void onBackPressed() {
    // Back first restarts a stopped preview; only a press while previewing leaves the screen.
    if (!captureFragment.isPreviewing()) {
      captureFragment.startPreview(true);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());

    // After recreation the fragment manager has restored the fragment, so it is looked up instead
    // of being added a second time.
    if (savedInstanceState == null) {
      captureFragment = createCaptureFragment();
      if (findViewById(R.id.capture_fragment) != null) {
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment, captureFragment).commit();
      } else {
        throw new RuntimeException("Your content must have a fragment container whose id attribute is R.id.capture_fragment'");
      }
    } else {
      captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.capture_fragment);
    }

    // Set on both paths, because a restored fragment is a new instance without these references.
    captureFragment.setPreviewStateListener(this);
    captureFragment.setResultCallback(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The fragment remembers this request and replays it if its view is not created yet.
    captureFragment.startPreview(true);
  }
}
