/*
 * Exercises the two patch debug screens with Robolectric. PatchActivity composes a local patch
 * file and shows the compose and load results, and PatchInfoActivity lists versions taken from its
 * extras. The compose test goes through the real Tinker job and a restarted app, using the same
 * local PatchServer and system property as the manager test. The other tests build the activities
 * from hand-made intents only.
 */
package com.youzan.hotpatch;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.youzan.hotpatch.stub.PatchServer;
import com.youzan.hotpatch.ui.PatchActivity;
import com.youzan.hotpatch.ui.PatchInfoActivity;
import com.youzan.meiye.MeiyeTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static com.youzan.hotpatch.TestPatches.meta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The patch debug screens: compose a local patch, see the result, see the load result after restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class PatchScreensTest {
    private PatchServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PatchServer(meta("TINKERPATCH_APP_ID"), meta("TINKERPATCH_APP_SECRET")).start();
        System.setProperty("hotpatch.server", server.getBaseUrl());
        TestPatches.signApp(app);
        // Storage write permission is granted before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("hotpatch.server");
    }

    @Test
    public void patchScreenShowsComposeAndLoadResults() throws Exception {
        // The patch is written into the app's cache directory, and its path is passed as key_path.
        File patch = new File(app.getCacheDir(), "local_patch.apk");
        try (FileOutputStream out = new FileOutputStream(patch)) {
            out.write(TestPatches.patch("debug-1"));
        }
        PatchActivity compose = Robolectric.buildActivity(PatchActivity.class,
                new Intent(app, PatchActivity.class).putExtra("key_path", patch.getPath())).setup().get();
        // Clicking btPatch leads to a scheduled Tinker job that the test runs itself; the result
        // text fills in asynchronously, hence the wait.
        compose.findViewById(R.id.btPatch).performClick();
        TestPatches.runScheduledPatchJob(app);
        TextView patchResult = compose.findViewById(R.id.tvPatchResult);
        TestPatches.await(() -> patchResult.getText().length() > 0);
        assertEquals("合成成功", patchResult.getText().toString());

        // After the restart the loader's result is shown on a new patch screen.
        MeiyeTestApplication.restart(app.getBaseContext());
        // The restarted app starts a PatchActivity carrying the load result, and the test builds
        // that activity from the captured intent.
        TestPatches.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only inspected.
        Intent loadIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull(loadIntent);
        PatchActivity load = Robolectric.buildActivity(PatchActivity.class, loadIntent).setup().get();
        assertEquals("加载成功", ((TextView) load.findViewById(R.id.tvLoadResult)).getText().toString());
    }

    @Test
    public void patchScreenShowsAFailedLoadWithItsMessage() {
        Intent intent = new Intent(app, PatchActivity.class)
                .putExtra("key_is_load_result", true).putExtra("result", false).putExtra("message", "code -3");
        PatchActivity activity = Robolectric.buildActivity(PatchActivity.class, intent).setup().get();
        // The failure text is the fixed prefix followed directly by the message extra, with no
        // separator.
        assertEquals("加载失败code -3", ((TextView) activity.findViewById(R.id.tvLoadResult)).getText().toString());
    }

    @Test
    public void patchInfoScreenListsTheVersionsPassedToIt() {
        Intent intent = new Intent(app, PatchInfoActivity.class)
                .putExtra("key_loaded_id", 7).putExtra("key_loaded_version", 1)
                .putExtra("key_patch_id", 8).putExtra("key_patch_version", 2);
        PatchInfoActivity activity = Robolectric.buildActivity(PatchInfoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvPatchInfo);
        // Rows follow the extras as version then id, loaded before patch: 1, 7, 2, 8. The fifth
        // row has no extra behind it and shows 无.
        String[] expected = {"1", "7", "2", "8", "无"};
        // getChildCount counts only the rows laid out as views, so all five must fit in the list.
        assertEquals(expected.length, list.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvValue)).getText().toString());
        }
        assertEquals("补丁信息", activity.getSupportActionBar().getTitle().toString());
    }
}
