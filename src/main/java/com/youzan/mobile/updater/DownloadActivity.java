/*
 * Shows an update dialog, downloads the package through the system DownloadManager and, when the
 * completion broadcast for that download arrives, checks the md5 if one was passed and starts the
 * package installer. Everything it needs comes from intent extras: title, message, url, app name,
 * description, md5 and the force flag. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it only hears completions while this screen exists. With force set, the dialog
 * can't be declined or cancelled and the activity stays open after install starts.
 */
package com.youzan.mobile.updater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Asks whether to update, downloads the package with DownloadManager, checks its md5 when one
 * was given and hands it to the installer. A forced update offers no way to decline.
 */
public class DownloadActivity extends AppCompatActivity {

    /**
     * Id returned by enqueue; it stays -1 until download runs, and the receiver compares each
     * broadcast's id against it.
     */
    private long downloadId = -1;
    /**
     * Set in download, then read by install and md5Of when the completion arrives.
     */
    private File apkFile;

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Both the id match and the download record store must agree before installing, so
            // other downloads finishing meanwhile are ignored.
            if (id == downloadId && DownloadRecordStore.getInstance(context).isRecorded(id)) {
                install();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Force decides three things: the dialog can't be dismissed, there is no Later button, and
        // install leaves the activity open.
        final boolean force = getIntent().getBooleanExtra("extra_force", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("extra_title"))
                .setMessage(getIntent().getStringExtra("extra_message"))
                .setCancelable(!force)
                .setPositiveButton(R.string.updater_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.updater_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        builder.show();
    }

    private void download() {
        String appName = getIntent().getStringExtra("extra_download_app_name");
        // Saved as <app name>.apk in the app's external downloads folder, falling back to the
        // package name when no app name was passed; an earlier file of that name is deleted first.
        apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                (TextUtils.isEmpty(appName) ? getPackageName() : appName) + ".apk");
        apkFile.delete();
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(getIntent().getStringExtra("extra_url")))
                        .setTitle(appName)
                        .setDescription(getIntent().getStringExtra("extra_download_description"))
                        .setDestinationUri(Uri.fromFile(apkFile));
        // enqueue returns at once; completion comes back through completeReceiver, which needs
        // this id to match.
        downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(this, R.string.updater_downloading, Toast.LENGTH_SHORT).show();
    }

    private void install() {
        String md5 = getIntent().getStringExtra("extra_download_md5");
        // With no md5 passed the file is installed unchecked; otherwise the hex hash must match
        // ignoring case, so an uppercase expected value also passes.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(apkFile))) {
            Toast.makeText(this, R.string.updater_md5_mismatch, Toast.LENGTH_LONG).show();
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
        // Non-forced updates close the screen whether install started or the hash failed; forced
        // ones keep it open.
        if (!getIntent().getBooleanExtra("extra_force", false)) {
            finish();
        }
    }

    /**
     * Streams the file in 8 KB chunks through MD5 and returns 32 lowercase hex digits, or an empty
     * string when the file can't be read, which then fails the comparison with any non-empty
     * expected md5.
     */
    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // %032x puts back leading zeros that BigInteger drops, e.g. a digest starting with
            // byte 0x0a prints as "0a..." rather than "a...".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it registered would keep the destroyed
        // activity referenced by the system.
        unregisterReceiver(completeReceiver);
        super.onDestroy();
    }
}
