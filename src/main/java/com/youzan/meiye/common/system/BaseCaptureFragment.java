/*
 * Scanner fragment that starts the camera preview on resume and reacts to preview errors. On an
 * error it shows a camera-disabled toast and calls the onCameraDisabled() hook when CAMERA is
 * already granted, and it requests CAMERA once until the permissionRequested flag is cleared. The
 * constructor installs its own CameraCallback with the parent, and the overridden
 * setPreviewStateListener stores a caller's listener for forwarding instead of replacing that
 * callback. An int argument extra_layout replaces the parent's view.
 */
package com.youzan.meiye.common.system;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.meiye.common.R;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zanpermissions.PermissionCallback;
import com.youzan.mobile.zanpermissions.PermissionDialogListener;
import com.youzan.mobile.zanpermissions.ZanPermissions;
import com.youzan.scan.CameraPreview;
import com.youzan.scan.CaptureFragment;

import java.util.List;

/**
 * 相机出错时处理相机授权权限
 */
@SuppressWarnings("WeakerAccess")
public class BaseCaptureFragment extends CaptureFragment implements PermissionCallback {
    private String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * Caller's listener; CameraCallback forwards every preview event to it when it is non-null.
     */
    private CameraPreview.PreviewStateListener cameraCallback;
    @LayoutRes
    private int layoutResId;

    /**
     * Set by onError after a request; blocks further requests until a grant or a RESULT_OK from
     * settings clears it.
     */
    protected boolean permissionRequested;

    public BaseCaptureFragment() {
        // Calls the parent's setter directly, because the override below only stores into
        // cameraCallback.
        super.setPreviewStateListener(new CameraCallback());
    }

    @Override
    public void onResume() {
        super.onResume();
        startPreview(isCameraEnabled());
    }

    /**
     * Subclasses decide whether onResume starts the preview by overriding this; the default is
     * true.
     */
    protected boolean isCameraEnabled() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Zero is getInt's default when no extra_layout argument was given, so the parent's view
        // is used.
        if (layoutResId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the settings screen re-arms the request flag.
        if (resultCode == Activity.RESULT_OK && requestCode == ZanPermissions.SETTINGS_REQUEST_CODE) {
            permissionRequested = false;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        permissionRequested = false;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ZanLog.debug("BaseCaptureFragment", "onPermissionsDenied");
        // A denial shows a settings dialog. Confirming does nothing here, and cancelling calls
        // finish() on the result of getActivity().
        ZanPermissions.showSettingsDialog(this,
                getString(R.string.permission_denied_notice, new Object[]{getString(R.string.app_name)}),
                R.string.permission_setting, R.string.cancel, perms, new PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        BaseCaptureFragment.this.getActivity().finish();
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            layoutResId = getArguments().getInt("extra_layout");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to ZanPermissions, passing this fragment as the PermissionCallback that
        // receives the outcome.
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private class CameraCallback implements CameraPreview.PreviewStateListener {
        @Override
        public void onPreviewStateChanged(boolean started) {
            if (cameraCallback != null) {
                cameraCallback.onPreviewStateChanged(started);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (cameraCallback != null) {
                cameraCallback.onError(throwable);
            }
            // With the permission already held, the error is reported as a disabled camera; the
            // request check below still runs on its own.
            if (ZanPermissions.hasPermissions(getActivity(), cameraPermissions)) {
                ToastHelper.showToast(R.string.camera_disable);
                onCameraDisabled();
            }
            if (!permissionRequested) {
                ZanPermissions.requestPermissions(BaseCaptureFragment.this, 100, cameraPermissions);
                permissionRequested = true;
            }
        }
    }

    protected void onCameraDisabled() {
    }

    @Override
    public void setPreviewStateListener(CameraPreview.PreviewStateListener cameraCallback) {
        // A null listener is ignored, so an earlier one cannot be cleared this way.
        if (cameraCallback != null) {
            this.cameraCallback = cameraCallback;
        }
    }
}
