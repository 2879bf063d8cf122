/*
 * Checks the update flow. DownloadLauncher opens DownloadActivity with the URL and force flag as
 * extras, and the screen's dialog enqueues the download with Android's DownloadManager. For a
 * forced update the dialog has no negative button, and the screen stays open after enqueuing. For
 * an optional update, a completed-download broadcast makes the screen start an ACTION_VIEW install
 * of the downloaded file and finish. Robolectric shadows record the started intents, dialogs and
 * download requests that the assertions read.
 */
package com.youzan.mobile.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadLauncherTest {

    @Test
    public void forcedUpdateOpensTheDownloadScreenThatOnlyOffersToDownload() {
        // A plain activity serves as the screen the launcher starts from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadLauncher.Builder(home)
                .setUrl("http://127.0.0.1:9/pos.apk")
                .setTitle("New version")
                .setMessage("Faster checkout")
                .setAppName("pos")
                .setForce(true)
                .build()
                .launch();

        // launch does not open the screen itself; it only leaves an intent that the test then
        // builds DownloadActivity from.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/pos.apk", started.getStringExtra("extra_url"));
        assertTrue(started.getBooleanExtra("extra_force", false));

        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Empty negative-button text means the forced dialog offers no way to decline.
        assertEquals(0, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the click, so the request is enqueued before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://127.0.0.1:9/pos.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // Forced mode keeps the screen open after the download starts.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void optionalUpdateReachesTheInstallerOnceItsDownloadCompletes() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Without setForce the update is optional, so the screen is allowed to close later.
        new DownloadLauncher.Builder(home).setUrl("http://127.0.0.1:9/pos.apk").setAppName("pos").build().launch();
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        File apk = new File(shadowOf(request).getDestination().getPath());
        // Robolectric's DownloadManager fetches nothing, so the test writes a small file at the
        // request's destination to stand in for the downloaded package.
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        // The broadcast carries the id of the enqueued request, so the screen can match it to its
        // own download.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        shadowOf(Looper.getMainLooper()).idle();

        // The install intent must be an ACTION_VIEW whose data points at the same file path the
        // download was written to.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(screen.isFinishing());
    }
}
