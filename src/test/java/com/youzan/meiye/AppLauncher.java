package com.youzan.meiye;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weipass.cashier.CoreAppStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushService;
import com.youzan.cashier.support.core.BluetoothPrinter;
import com.youzan.cashier.support.core.IDevice;
import com.youzan.cashier.support.core.IPrinter;
import com.youzan.hotpatch.TestPatches;
import com.youzan.hotpatch.stub.PatchServer;
import com.youzan.cashier.support.DeviceInfo;
import com.youzan.scan.CameraPreview;
import com.youzan.stubs.Backend;
import payhost.PaymentHost;
import standin.devices.BluetoothPrinterFarEnd;
import sunmi.payment.L3Activity;
import woyou.aidlservice.jiuiv5.WoyouPrinterService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start (not a test: surefire's default includes skip it). Run it as
 * {@code mvn -q test -Dtest=AppLauncher}. It does the terminal's and the outside world's part:
 * the backend stand-ins and the card-payment host run, the process has a pid, the terminal's other
 * programs are installed before the app's process starts ({@link Terminal}), the services the app
 * starts run, a camera and the screens' back stack behave as on a device. It opens the launcher
 * activity (or the one named by -Dapp.activity), follows the screens the app opens, prints each
 * screen's visible texts and saves the last one as a PNG (-Dapp.png, default target/screen.png).
 * -Dapp.steps="a=text;tap:b" is what a person does on the screens as they come (see perform);
 * the README's Start section names every option.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppLauncher.Terminal.class)
public class AppLauncher {
    private static Backend backend;
    private static PaymentHost paymentHost;
    private static PatchServer patchServer;
    private static String lastToast;

    private Application app;
    /** The back stack: the screen on top is the last. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The screens not resumed: true when stopped too. */
    private final Map<ActivityController<? extends Activity>, Boolean> paused = new IdentityHashMap<>();
    private final Map<SurfaceView, Boolean> surfaces = new IdentityHashMap<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private int startId;
    private long downloads;
    /** The user allows what the app asks for; -Dapp.permissions=false refuses it. */
    private final boolean allowPermissions = Boolean.parseBoolean(System.getProperty("app.permissions", "true"));
    /** How long a screen settles after a step that is not wait:ms. */
    private final long settleMillis = Long.getLong("app.wait", 4000L);

    /**
     * MeiyePosApplication on a terminal: the files and the other programs the device has are
     * there before the app's own start runs.
     */
    public static class Terminal extends MeiyePosApplication {
        @Override
        public void onCreate() {
            // The WPOS cashier core app, the Sunmi payment app and the Sunmi printer service.
            CoreAppStandIn.install(this);
            L3Activity.install(this);
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
                    new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService"),
                    new WoyouPrinterService());
            try {
                // The OneComm A8 terminal's info file.
                if (System.getProperty("app.device", "").toUpperCase().startsWith("ONECOMM")) {
                    File info = new File(Environment.getExternalStorageDirectory(), "onecomm/A8POS/A8POS_info.text");
                    info.getParentFile().mkdirs();
                    info.createNewFile();
                }
                // A paired Bluetooth printer, saved where DeviceManager loads its printers from.
                String printer = System.getProperty("app.btprinter");
                if (printer != null) {
                    // BLUETOOTH covers it on the device (target SDK 28); SDK 35 asks for this one.
                    shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
                    BluetoothPrinterFarEnd.pair(printer);
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                            new File(getExternalCacheDir(), "devices_cache")))) {
                        // Written by the app's printer settings on a device (not in this tree).
                        out.writeObject(ReflectionHelpers.callConstructor(DeviceInfo.class,
                                ReflectionHelpers.ClassParameter.from(IDevice.class, new BluetoothPrinter(printer,
                                        IPrinter.PagerType.PAGER_WIDTH_58, IPrinter.Protocol.ESC))));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The device, its process and the backend are there before the application is created. */
    @BeforeClass
    public static void startBackend() throws Exception {
        String device = System.getProperty("app.device");
        if (device != null) {
            ShadowBuild.setBrand(device.split("/")[0]);
            ShadowBuild.setManufacturer(device.split("/")[0]);
            ShadowBuild.setModel(device.contains("/") ? device.split("/")[1] : device);
        }
        String serial = System.getProperty("app.serial", "P1N00000001");
        ShadowBuild.setSerial(serial);
        ShadowSystemProperties.override("ro.serialno", serial);
        // A process of its own: Robolectric's pid is 0; the running-process entry that the
        // activity manager lists, named after the package, takes this pid.
        ShadowProcess.setPid(4242);
        // A back camera, and the media (the scan beep) plays.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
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
        app = RuntimeEnvironment.getApplication();
        // The user has allowed what the app asks for (-Dapp.permissions=false: it asks, and is refused).
        if (allowPermissions) {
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
        // View animations run as the display draws frames (see settle).
        ShadowView.setUseRealViewAnimations(true);
        long wait = settleMillis;
        for (int opened = 0; opened < 60; ) {
            if (intent != null) {
                open(intent);
                opened++;
            }
            intent = settle(wait);
            printScreen();
            if (intent != null) {
                continue;
            }
            if (steps.isEmpty()) {
                break;
            }
            if (!perform(steps.get(0))) {
                System.out.println("step not possible here: " + steps.get(0));
                break;
            }
            String step = steps.remove(0);
            System.out.println("step: " + step);
            wait = step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : settleMillis;
        }
        saveScreen();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peekLast().get();
    }

    /** Starts the screen as Android would: a back stack with the intent's flags and launch mode. */
    private void open(Intent intent) throws Exception {
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException notInstalled) {
            System.out.println("no such screen on this terminal: " + intent.getComponent());
            return;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            cleared.addAll(stack);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> screen : stack) {
                if (!cleared.isEmpty() || screen.get().getClass().getName().equals(info.name)) {
                    cleared.add(screen);
                }
            }
            if (singleTop && !cleared.isEmpty()) {
                cleared.remove(0);
            }
        }
        for (ActivityController<? extends Activity> screen : cleared) {
            screen.get().finish();
        }
        ActivityController<? extends Activity> under = stack.peekLast();
        if (singleTop && under != null && !under.get().isFinishing()
                && under.get().getClass().getName().equals(info.name)) {
            pause(under);
            under.newIntent(intent).resume();
            paused.remove(under);
            closeFinished(false);
            return;
        }
        if (under != null) {
            pause(under);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (under != null) {
            stop(under);
        }
        closeFinished(false);
    }

    private void pause(ActivityController<? extends Activity> screen) {
        if (!paused.containsKey(screen)) {
            screen.pause();
            paused.put(screen, false);
        }
    }

    private void stop(ActivityController<? extends Activity> screen) {
        pause(screen);
        if (!paused.get(screen)) {
            screen.stop();
            paused.put(screen, true);
        }
    }

    /**
     * Takes finished screens off the stack and hands a result to the screen that asked for it;
     * with resumeUnder, the screen now on top comes back.
     */
    private void closeFinished(boolean resumeUnder) {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(stack);
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (!screen.get().isFinishing()) {
                continue;
            }
            stack.remove(screen);
            stop(screen);
            screen.destroy();
            paused.remove(screen);
            if (i > 0) {
                try {
                    shadowOf(screens.get(i - 1).get()).receiveResult(screen.getIntent(),
                            shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started without asking for a result
                }
            }
        }
        ActivityController<? extends Activity> top = stack.peekLast();
        if (resumeUnder && top != null && paused.containsKey(top)) {
            if (paused.remove(top)) {
                top.restart();
            }
            top.resume();
        }
        showTasks();
    }

    /** The app's task is listed while a screen of it is up. */
    private void showTasks() {
        List<ActivityManager.AppTask> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.AppTask task = ShadowAppTask.newInstance();
            ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
            info.numActivities = stack.size();
            ((ShadowAppTask) Shadow.extract(task)).setTaskInfo(info);
            tasks.add(task);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(tasks);
    }

    /**
     * Lets the device run for a while: time passes on the main looper, started services run,
     * surfaces are made for the shown surface views; returns the next screen the app opened.
     */
    private Intent settle(long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            L3Activity.launchStarted(app);
            runStartedServices();
            runDownloads();
            answerPermissions();
            if (TestPatches.runScheduledPatchJob(app)) {
                System.out.println("=== PATCH JOB run (Tinker's patch service) ===");
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                ResolveInfo resolved = app.getPackageManager().resolveActivity(next, 0);
                if (resolved != null) {
                    next.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
                }
            }
            if (next != null && next.getComponent() != null) {
                return next;
            } else if (next != null) {
                System.out.println("=== STARTED, a screen of another program: " + next.getAction() + " "
                        + next.getData() + " " + next.getType() + " ===");
            }
            closeFinished(true);
            if (top() != null) {
                updateSurfaces(top().getWindow().getDecorView());
                draw(top().getWindow().getDecorView());
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The display draws a frame of the window at this time. */
    private static Bitmap draw(View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs the services that were started, as the system would: created once, then started. */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException | NullPointerException notInThisApp) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * The system's download service: fetches each request the app enqueued into its destination, marks
     * it done and says so with ACTION_DOWNLOAD_COMPLETE.
     */
    private void runDownloads() throws Exception {
        DownloadManager.Request request;
        while ((request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(downloads)) != null) {
            ShadowDownloadManager.ShadowRequest download = shadowOf(request);
            File file = new File(download.getDestination().getPath());
            HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                download.setTotalSize(file.length());
                download.setBytesSoFar(file.length());
                download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } else {
                download.setStatus(DownloadManager.STATUS_FAILED);
            }
            System.out.println("=== DOWNLOAD " + download.getUri() + " -> HTTP " + status
                    + ", " + file + " (" + file.length() + " bytes) ===");
            connection.disconnect();
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloads++));
        }
    }

    /**
     * The user answers the permission request of the screen in front: allows it, or with
     * -Dapp.permissions=false refuses it (the app may ask again).
     */
    private void answerPermissions() {
        Activity screen = top();
        ShadowActivity.PermissionsRequest request = screen == null ? null : shadowOf(screen).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return;
        }
        for (String permission : request.requestedPermissions) {
            if (allowPermissions) {
                shadowOf(app).grantPermissions(permission);
            } else {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        System.out.println("=== PERMISSIONS " + (allowPermissions ? "allowed" : "refused") + ": "
                + Arrays.toString(request.requestedPermissions) + " ===");
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The system makes a surface for each surface view shown, and takes it away when hidden. */
    private void updateSurfaces(View root) {
        List<SurfaceView> shown = new ArrayList<>();
        findViews(root, SurfaceView.class, shown);
        for (SurfaceView view : shown) {
            if (surfaces.put(view, true) == null) {
                SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
        for (SurfaceView view : new ArrayList<>(surfaces.keySet())) {
            if (!shown.contains(view)) {
                surfaces.remove(view);
                SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
    }

    /** The shown views of that type under root. */
    private static <T extends View> void findViews(View root, Class<T> type, List<T> found) {
        if (!root.isShown()) {
            return;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findViews(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Does one step as a person would: "id=text" types into the view with that id, "tap:id" taps
     * it (a disabled view ignores it), "text:shown text" taps the view that shows that text,
     * "item:id:n" taps row n of the list with that id, "scroll:id" scrolls that list to its end,
     * "back" presses back, "wait:ms" lets the screen run that long, "launch" taps the app's icon, "push:json" is a push message
     * arriving through Getui, "code:text" holds a code with that text before the camera ("code:"
     * a frame with none), "payqr" is the customer's phone paying the QR code shown. A dialog that
     * is showing is looked at first; android's own ids (button1) are found too. False when the
     * step can't be done here.
     */
    private boolean perform(String step) throws Exception {
        Activity screen = top();
        Dialog dialog = dialogOf(screen);
        View root = dialog != null ? dialog.getWindow().getDecorView()
                : screen != null ? screen.getWindow().getDecorView() : null;
        if (step.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else if (screen != null) {
                screen.onBackPressed();
            }
            return screen != null;
        } else if (step.startsWith("wait:")) {
            return true;
        } else if (step.equals("launch")) {
            // The app's icon tapped: its task comes to the front, or the launcher activity starts anew.
            if (stack.isEmpty()) {
                app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        } else if (step.startsWith("push:")) {
            return push(step.substring(5));
        } else if (root == null) {
            return false;
        } else if (step.startsWith("text:")) {
            View view = viewShowing(root, step.substring(5));
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view != null && tap(view);
        } else if (step.startsWith("code:")) {
            return showCode(root, step.substring(5));
        } else if (step.equals("payqr")) {
            return customerPaysQr(root);
        }
        String name = step.startsWith("tap:") || step.startsWith("scroll:") ? step.substring(step.indexOf(':') + 1)
                : step.startsWith("item:") ? step.split(":")[1] : step.split("=")[0];
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        View view = id == 0 ? null : shownView(root, id);
        if (view == null && id != 0 && screen != null) {
            view = shownView(screen.getWindow().getDecorView(), id);
        }
        if (view == null) {
            return false;
        }
        if (step.startsWith("tap:")) {
            return tap(view);
        } else if (step.startsWith("scroll:")) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        } else if (step.startsWith("item:")) {
            RecyclerView list = (RecyclerView) view;
            View row = list.getLayoutManager().findViewByPosition(Integer.parseInt(step.split(":")[2]));
            return row != null && tap(row);
        } else {
            ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
        }
        return true;
    }

    /** The shown view with that id; of several (the lists of a pager's tabs), the one on the screen. */
    private static View shownView(View root, int id) {
        List<View> shown = new ArrayList<>();
        findViews(root, View.class, shown);
        View found = null;
        for (View view : shown) {
            if (view.getId() == id && view.getGlobalVisibleRect(new Rect())) {
                return view;
            } else if (view.getId() == id && found == null) {
                found = view;
            }
        }
        return found;
    }

    /** A finger's tap: a disabled view takes it and does nothing. */
    private static boolean tap(View view) {
        if (view.isEnabled()) {
            view.performClick();
        }
        return true;
    }

    /** The shown view whose text is that text. */
    private static View viewShowing(View root, String text) {
        List<TextView> texts = new ArrayList<>();
        findViews(root, TextView.class, texts);
        for (TextView view : texts) {
            if (text.contentEquals(view.getText()) && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
        }
        return null;
    }

    /** The push server sends the message down Getui's connection: the app's PushService gets it. */
    private boolean push(String json) throws Exception {
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            if (PushService.class.isAssignableFrom(Class.forName(service.name))) {
                app.startService(new Intent().setClassName(app, service.name).setAction(PushService.ACTION_TRANSMIT)
                        .putExtra(PushService.EXTRA_PAYLOAD, json.getBytes(StandardCharsets.UTF_8)));
                return true;
            }
        }
        return false;
    }

    /** The camera's next preview frame: grey, with the text as a QR code in the middle. */
    private static boolean showCode(View root, String text) throws Exception {
        List<CameraPreview> previews = new ArrayList<>();
        findViews(root, CameraPreview.class, previews);
        Camera camera = previews.isEmpty() ? null : ReflectionHelpers.getField(previews.get(0), "camera");
        if (camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xE0);
        if (!text.isEmpty()) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 3, size.height / 3);
            int left = (size.width - code.getWidth()) / 2;
            int top = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    frame[(top + y) * size.width + left + x] = (byte) (code.get(x, y) ? 0x10 : 0xE0);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return true;
    }

    /** The customer's phone scans the QR code shown and opens what it says, which pays it. */
    private static boolean customerPaysQr(View root) throws Exception {
        List<ImageView> images = new ArrayList<>();
        findViews(root, ImageView.class, images);
        for (ImageView image : images) {
            if (!(image.getDrawable() instanceof BitmapDrawable)) {
                continue;
            }
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            String text;
            try {
                text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
            } catch (Exception noCode) {
                continue;
            }
            if (!text.startsWith("http")) {
                continue;
            }
            HttpURLConnection phone = (HttpURLConnection) new URL(text).openConnection();
            System.out.println("customer's phone: " + text + " -> " + phone.getResponseCode());
            phone.disconnect();
            return true;
        }
        return false;
    }

    /** The dialog this screen shows, if any. */
    private static Dialog dialogOf(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (screen == null || dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && context != screen) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screen ? dialog : null;
    }

    private void printScreen() {
        Activity screen = top();
        System.out.println("=== SCREEN " + (screen == null ? "(none: the app is not in front)"
                : screen.getClass().getSimpleName()) + " ===");
        if (screen != null) {
            printTexts(screen.getWindow().getDecorView());
        }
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

    private void saveScreen() throws Exception {
        Activity screen = top();
        if (screen == null) {
            return;
        }
        Bitmap bitmap = draw(screen.getWindow().getDecorView());
        File png = new File(System.getProperty("app.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== PNG " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ") ===");
    }
}
