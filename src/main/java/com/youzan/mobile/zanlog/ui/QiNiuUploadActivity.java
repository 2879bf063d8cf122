/*
 * Screen that uploads logs when a button is tapped and shows how the upload went. A tap checks the
 * external-storage write permission. If it is held, the upload starts at once; if not, it is
 * requested under code 1001, and the result comes back through PermissionUtils. The upload reads
 * its path, token and account from the launching intent and hands them to LogUploader, together
 * with a QiniuUploader that reports progress to this activity's onProgress. The subscriber then
 * hides the loading layout and shows a success or failure toast.
 */
package com.youzan.mobile.zanlog.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.mobile.zanlog.R;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zanlog.upload.LogUploader;
import com.youzan.mobile.zanlog.upload.QiniuUploader;
import com.youzan.mobile.zanlog.upload.UploadProgressListener;
import com.youzan.mobile.zanpermissions.AfterPermissionGranted;
import com.youzan.mobile.zanpermissions.PermissionCallback;
import com.youzan.mobile.zanpermissions.PermissionUtils;

import java.util.List;

import rx.Subscriber;

public class QiNiuUploadActivity extends android.support.v7.app.AppCompatActivity
        implements View.OnClickListener, UploadProgressListener, PermissionCallback {

    private TextView statusText;
    private View loadingLayout;

    /**
     * Request code 1001 is the same one onClick passes to requestPermissions, which ties a grant
     * of that request to this method.
     */
    @AfterPermissionGranted(1001)
    private void startUpload() {

        showLoading();

        // Each extra missing from the intent comes back as null. An empty or missing log path
        // falls back to ZanLog.getLogs(), while an empty account makes LogUploader.Builder.build()
        // throw before any request is made.
        Intent intent = getIntent();
        String logPath = "";
        String uploadToken = "";
        String account = "";

        if (intent != null) {
            logPath = intent.getStringExtra("log_path");
            uploadToken = intent.getStringExtra("qiniu_upload_token");
            account = intent.getStringExtra("upload_account");
        }

        logPath = TextUtils.isEmpty(logPath) ? ZanLog.getLogs() : logPath;

        LogUploader.builder(this)
                .setLogPath(logPath)
                .setUploader(new QiniuUploader(this, uploadToken, this))
                .setAccount(account)
                .build()
                .upload()
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(QiNiuUploadActivity.this,
                                getString(R.string.zanlog_upload_failure), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        loadingLayout.setVisibility(View.GONE);
                        // True gives the success message. False gives the failure message;
                        // LogUploader emits false when the file is missing or no URL came back.
                        Toast.makeText(QiNiuUploadActivity.this,
                                getString(Boolean.TRUE.equals(aBoolean) ? R.string.zanlog_upload_success
                                        : R.string.zanlog_upload_failure), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Resets the percentage to 0, so a repeated upload does not start from the previous run's
        // value.
        statusText.setText(getString(R.string.zanlog_uploading, 0));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionUtils can dispatch it to this activity as its
        // PermissionCallback.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        // Example: 512 of 1024 bytes gives 0.5 and shows 50. A full 1024 of 1024 becomes 0.99 and
        // shows 99, which leaves completion to the subscriber.
        float progress = (float) bytesRead / (float) contentLength;
        // Stay below 100% until the upload result arrives
        if (progress == 1.0f) {
            progress -= 0.01f;
        }

        statusText.setText(getString(R.string.zanlog_uploading, (int) (progress * 100)));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zanlog_upload_btn) {
            if (PermissionUtils.hasPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                startUpload();
            } else {
                PermissionUtils.requestPermissions(this, 1001,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_activity);
        statusText = (TextView) findViewById(R.id.upload_status);
        View button = findViewById(R.id.zanlog_upload_btn);
        button.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            // No action bar: show the layout's own back button instead
            View backBtn = findViewById(R.id.back_btn);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // super is still called after finish(), and its result is returned for every item.
        return super.onOptionsItemSelected(item);
    }
}
