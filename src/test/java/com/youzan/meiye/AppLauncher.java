package com.youzan.meiye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.weipass.cashier.CoreAppStandIn;
import com.youzan.hotpatch.TestPatches;
import com.youzan.hotpatch.stub.PatchServer;
import com.youzan.stubs.Backend;
import payhost.PaymentHost;
import sunmi.payment.L3Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (not a test: surefire's default includes skip it). Run it as
 * {@code mvn -q test -Dtest=AppLauncher}. It starts the backend stand-ins and the card-payment
 * host, lets Robolectric create
 * the manifest's application (named here too, as robolectric.properties gives the tests a plain
 * one), launches the launcher activity (or the one named by
 * -Dapp.activity), follows the screens the app opens by itself, prints each screen's visible
 * texts and saves the last one as a PNG (-Dapp.png, default target/screen.png). -Dapp.device=
 * BRAND/MODEL sets the Build fields the app picks its POS hardware from. -Dapp.steps="a=text;tap:b"
 * types and taps on the screens as they come (see perform).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = MeiyePosApplication.class)
public class AppLauncher {
    private static Backend backend;
    private static PaymentHost paymentHost;
    private static PatchServer patchServer;
    private static String lastToast;

    /** The device and the backend are there before the application is created. */
    @BeforeClass
    public static void startBackend() throws Exception {
        String device = System.getProperty("app.device");
        if (device != null) {
            ShadowBuild.setBrand(device.split("/")[0]);
            ShadowBuild.setManufacturer(device.split("/")[0]);
            ShadowBuild.setModel(device.contains("/") ? device.split("/")[1] : device);
        }
        ShadowProcess.setPid(4242); // a device process has one; Tinker's main-process check reads it
        backend = new Backend();
        paymentHost = PaymentHost.start();
        patchServer = startPatchServer();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
        paymentHost.close();
        System.out.println("=== PATCH SERVER: " + patchServer.reports().size() + " reports ===");
        for (Map<String, String> report : patchServer.reports()) {
            System.out.println("stage " + report.get("patch_stage") + " status " + report.get("patch_status")
                    + " patch " + report.get("patch_id") + ": " + report.get("message"));
        }
        patchServer.stop();
    }

    /**
     * The hot patch gateway stand-in for the app's TinkerPatch id and secret (manifest meta-data);
     * -Dapp.patch=file publishes that patch (id 1, version 1) for the app's key and version, announcing
     * the md5 -Dapp.patch.md5 (by default the file's).
     */
    private static PatchServer startPatchServer() throws Exception {
        PatchServer server = new PatchServer("TINKERPATCH_APP_ID", "TINKERPATCH_APP_SECRET").start();
        System.setProperty("hotpatch.server", server.getBaseUrl());
        String patch = System.getProperty("app.patch");
        if (patch != null) {
            byte[] file = Files.readAllBytes(Paths.get(patch));
            String md5 = System.getProperty("app.patch.md5", PatchServer.md5(file));
            server.publish("TINKERPATCH_APP_KEY", "1.0.0", 1, 1, file, md5);
            System.out.println("=== PATCH " + patch + " published, md5 " + md5 + " ===");
        }
        return server;
    }

    /** The app is signed with the key that signed the -Dapp.patch file, as a release build and its patches are. */
    private static void signAsPatch(Application app, String patch) throws Exception {
        try (JarFile jar = new JarFile(patch)) {
            JarEntry meta = jar.getJarEntry("assets/package_meta.txt");
            jar.getInputStream(meta).readAllBytes(); // a jar entry's signers are known once it is read
            Certificate[] signers = meta.getCertificates();
            if (signers != null) {
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                        new Signature[]{new Signature(signers[0].getEncoded())};
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The other programs on the terminal: the WPOS cashier core app and the Sunmi payment app.
        CoreAppStandIn.install(app);
        L3Activity.install(app);
        // The user has allowed what the app asks for (-Dapp.permissions=false: asked, not answered).
        if (Boolean.parseBoolean(System.getProperty("app.permissions", "true"))) {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        String named = System.getProperty("app.activity");
        Intent intent = named != null
                ? new Intent(app, Class.forName(named))
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("app.patch") != null) { // also the local patch the debug screen composes
            signAsPatch(app, System.getProperty("app.patch"));
            intent.putExtra("key_path", System.getProperty("app.patch"));
        }
        List<String> steps = new ArrayList<>();
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                steps.add(step.trim());
            }
        }
        Activity screen = null;
        for (int hop = 0; intent != null && hop < 12; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            screen = controller.get();
            intent = settle(screen);
            printScreen(screen);
            while (intent == null && !steps.isEmpty() && perform(screen, steps.get(0))) {
                System.out.println("step: " + steps.remove(0));
                intent = settle(screen);
                printScreen(screen);
            }
        }
        saveScreen(screen);
    }

    /** Idles the main looper for a while, as the device would run, and returns the next screen the app opened. */
    private static Intent settle(Activity screen) throws InterruptedException {
        long until = System.currentTimeMillis() + Long.getLong("app.wait", 4000L);
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            L3Activity.launchStarted(screen.getApplication());
            if (TestPatches.runScheduledPatchJob(screen.getApplication())) {
                System.out.println("=== PATCH JOB run (Tinker's patch service) ===");
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Does one step on the screen as a person would: "id=text" types into the view with that id,
     * "tap:id" taps it, "item:id:n" taps row n of the list with that id; a dialog that is showing
     * is looked at first, and android's own ids (button1) are found too. False when there is no
     * such view.
     */
    private static boolean perform(Activity screen, String step) {
        String name = step.startsWith("tap:") ? step.substring(4)
                : step.startsWith("item:") ? step.split(":")[1] : step.split("=")[0];
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        if (id == 0) {
            id = screen.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = dialogOf(screen);
        View view = id == 0 || dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
        if (view == null && id != 0) {
            view = screen.findViewById(id);
        }
        if (view == null || !view.isShown()) {
            return false;
        }
        if (step.startsWith("tap:")) {
            view.performClick();
        } else if (step.startsWith("item:")) {
            RecyclerView list = (RecyclerView) view;
            View row = list.getLayoutManager().findViewByPosition(Integer.parseInt(step.split(":")[2]));
            if (row == null) {
                return false;
            }
            row.performClick();
        } else {
            ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
        }
        return true;
    }

    /** The dialog this screen shows, if any. */
    private static Dialog dialogOf(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && context != screen) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screen ? dialog : null;
    }

    private static void printScreen(Activity screen) {
        System.out.println("=== SCREEN " + screen.getClass().getSimpleName() + " ===");
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = dialogOf(screen);
        if (dialog != null) {
            System.out.println("--- dialog ---");
            printTexts(dialog.getWindow().getDecorView());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("text: " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreen(Activity screen) throws Exception {
        if (screen == null) {
            return;
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== PNG " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ") ===");
    }
}
