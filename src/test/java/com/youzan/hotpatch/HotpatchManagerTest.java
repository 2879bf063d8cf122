/*
 * Runs the app's start-time patch check against a local PatchServer and follows a patch through
 * download, Tinker's apply job, and load after a restart. Each test publishes a patch or a
 * rollback on the server and then waits on the reports the app posts back. Report N carries
 * patch_stage N, so the report count marks progress. The server URL reaches the app through the
 * hotpatch.server system property, which setUp sets and tearDown clears.
 */
package com.youzan.hotpatch;

import android.app.Application;
import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;
import com.youzan.hotpatch.stub.PatchServer;
import com.youzan.hotpatch.utils.PrefsUtils;
import com.youzan.meiye.MeiyeTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static com.youzan.hotpatch.TestPatches.meta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's patch check at start, against the stand-in patch server, with Tinker applying and loading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class HotpatchManagerTest {
    private PatchServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PatchServer(meta("TINKERPATCH_APP_ID"), meta("TINKERPATCH_APP_SECRET")).start();
        System.setProperty("hotpatch.server", server.getBaseUrl());
        TestPatches.signApp(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hotpatch.server");
    }

    private void publishPatch(int patchId, int patchVersion) throws Exception {
        byte[] patch = TestPatches.patch("patch-" + patchVersion);
        // The published md5 is that of the patch bytes themselves, so the download check passes;
        // the wrong-md5 test publishes another file's hash instead.
        server.publish(meta("TINKERPATCH_APP_KEY"), "1.0.0", patchId, patchVersion, patch, PatchServer.md5(patch));
    }

    /** The start's check downloads the patch, Tinker's patch job applies it; stages 1 and 2 are reported. */
    private void downloadAndApply() throws Exception {
        TestPatches.await(() -> server.reports().size() >= 1);
        // Runs the patch job that Tinker scheduled after the download; it returns false when none
        // was scheduled.
        assertTrue("Tinker scheduled no patch job", TestPatches.runScheduledPatchJob(app));
        TestPatches.await(() -> server.reports().size() >= 2);
    }

    private static void assertReport(Map<String, String> report, int stage, int status, int patchId) {
        assertEquals(String.valueOf(stage), report.get("patch_stage"));
        assertEquals(String.valueOf(status), report.get("patch_status"));
        assertEquals(String.valueOf(patchId), report.get("patch_id"));
    }

    @Test
    public void newPatchIsDownloadedAppliedLoadedAndEachStageReported() throws Exception {
        publishPatch(7, 1);
        downloadAndApply();
        // Stage 3, the load, is reported only after a restart brings the patched app up.
        MeiyeTestApplication.restart(app.getBaseContext());
        TestPatches.await(() -> server.reports().size() >= 3);

        List<Map<String, String>> reports = server.reports();
        assertEquals(3, reports.size());
        for (int stage = 1; stage <= 3; stage++) {
            // All three stages report status 1 for patch 7.
            assertReport(reports.get(stage - 1), stage, 1, 7);
        }
        assertTrue(Tinker.with(app).isTinkerLoaded());
    }

    @Test
    public void patchWithWrongMd5IsReportedAndNotApplied() throws Exception {
        byte[] patch = TestPatches.patch("patch-1");
        // The md5 is of different bytes, so stage 1 reports status 0 and no apply job is
        // scheduled.
        server.publish(meta("TINKERPATCH_APP_KEY"), "1.0.0", 7, 1, patch, PatchServer.md5("another file".getBytes()));
        TestPatches.await(() -> server.reports().size() >= 1);

        Map<String, String> report = server.reports().get(0);
        assertReport(report, 1, 0, 7);
        assertTrue(report.get("message"), report.get("message").contains("md5 not match"));
        assertFalse(TestPatches.runScheduledPatchJob(app));
    }

    @Test
    public void patchIdZeroRollsTheLoadedPatchBack() throws Exception {
        publishPatch(7, 1);
        downloadAndApply();
        // After this rollback the server answers the check with patch id 0.
        server.rollback(meta("TINKERPATCH_APP_KEY"), "1.0.0");
        // The next start loads the patch, then its check finds patch id 0.
        final Context base = app.getBaseContext();
        MeiyeTestApplication.restart(base);
        // Also waits on the stored preference, because a third report alone does not show that the
        // rollback was recorded.
        TestPatches.await(() -> server.reports().size() >= 3 && PrefsUtils.get(base, "new_patched_patch_id", -1) == 0);
        assertEquals(0, PrefsUtils.get(base, "new_patched_patch_id", -1));

        // A second restart is needed before Tinker reports that nothing is loaded.
        MeiyeTestApplication.restart(base);
        assertFalse(Tinker.with(app).isTinkerLoaded());
    }
}
