/*
 * Checks that QiNiuUploadActivity zips the log, uploads it with the token from its intent and
 * reports the result with a toast. A stub server stands in as the API host, and LogUploadService
 * on it issues tokens and keeps the uploaded files and reports. setUp writes one log line so the
 * zip has known content. uploadWithToken opens the screen, taps upload and waits for a toast.
 */
package com.youzan.mobile.zanlog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.youzan.mobile.zanlog.R;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.stubs.LogUploadService;
import com.youzan.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QiNiuUploadActivityTest {
    private StubServer server;
    private LogUploadService uploads;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().useAsApiHost();
        // Keeps issued tokens, received reports and uploaded files so the tests can inspect them.
        uploads = new LogUploadService(server);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZanLog.init(app);
        // Gives the log file one known line for the upload assertion to find.
        ZanLog.info("Checkout", "paid order E1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String uploadWithToken(String token) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiNiuUploadActivity.class)
                .putExtra("upload_account", "13800000000")
                .putExtra("qiniu_upload_token", token);
        QiNiuUploadActivity activity =
                Robolectric.buildActivity(QiNiuUploadActivity.class, intent).setup().get();
        activity.findViewById(R.id.zanlog_upload_btn).performClick();
        // Polls for up to 30 s because the upload runs off the main thread. Each pass drains the
        // main looper so callbacks posted there can raise the toast.
        long deadline = System.currentTimeMillis() + 30_000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns the latest toast's text, which stays null if no toast appeared before the
        // deadline.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void zippedLogsAreUploadedAndTheirUrlReported() throws Exception {
        assertEquals("日志上传成功", uploadWithToken(uploads.issueToken()));

        // The first report after a successful upload carries the phone, the platform and the URL
        // of the stored file.
        JsonObject report = uploads.reports().get(0);
        assertEquals("13800000000", report.get("phone").getAsString());
        assertEquals("Android", report.get("platform").getAsString());
        ZipInputStream zip = new ZipInputStream(
                new ByteArrayInputStream(uploads.file(report.get("url").getAsString())));
        // The archive's first entry must be the log file under this name.
        assertEquals("zanlog.log", zip.getNextEntry().getName());
        // The unzipped log must contain the line written in setUp.
        assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("paid order E1001"));
    }

    @Test
    public void refusedUploadIsReportedAsFailure() throws Exception {
        // A token the service never issued is refused, and the screen reports failure.
        assertEquals("日志上传失败", uploadWithToken("expired-token"));
        // A failed upload sends no report.
        assertTrue(uploads.reports().isEmpty());
    }
}
