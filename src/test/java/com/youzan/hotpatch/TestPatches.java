package com.youzan.hotpatch;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tinker.lib.service.TinkerPatchService;
import com.youzan.meiye.base.AppHolder;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import static org.robolectric.Shadows.shadowOf;

/** Signed Tinker patches, the app signed with the same key, and the patch job the system would run. */
public final class TestPatches {
    private static KeyStore.PrivateKeyEntry key;

    private static synchronized KeyStore.PrivateKeyEntry key() throws Exception {
        if (key == null) {
            File store = File.createTempFile("patch-key", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "app",
                    "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test", "-validity", "3650")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                ks.load(in, "secret".toCharArray());
            }
            store.delete();
            key = (KeyStore.PrivateKeyEntry) ks.getEntry("app", new KeyStore.PasswordProtection("secret".toCharArray()));
        }
        return key;
    }

    /** Signs the installed app with the patch key, as a release build is. */
    static void signApp(Context context) throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(key().getCertificate().getEncoded())};
    }

    /** A patch for the base build (manifest TINKER_ID) that carries only its package meta. */
    static byte[] patch(String newTinkerId) throws Exception {
        File unsigned = File.createTempFile("patch", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("assets/package_meta.txt"));
            zip.write(("TINKER_ID=base-1.0.0\nNEW_TINKER_ID=" + newTinkerId + "\n").getBytes("UTF-8"));
            zip.closeEntry();
        }
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (ZipFile zipFile = new ZipFile(unsigned)) {
            new JarSigner.Builder(key()).build().sign(zipFile, signed);
        }
        unsigned.delete();
        return signed.toByteArray();
    }

    /** The app's TinkerPatch settings (manifest meta-data), which the patch server must know. */
    static String meta(String name) {
        return AppHolder.getInstance().getMetaData(name);
    }

    /** Runs the patch job that Tinker scheduled, as the system would; false if none was scheduled. */
    public static boolean runScheduledPatchJob(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        if (jobs.isEmpty()) {
            return false;
        }
        JobInfo job = jobs.get(0);
        scheduler.cancel(job.getId());
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        Robolectric.setupService(TinkerPatchService.JobServiceRunner.class).onStartJob(params);
        return true;
    }

    /**
     * Runs the main looper until done answers true or 10 s pass. A message is posted each round, as a
     * device's main looper always gets some, so that its idle handlers run when it goes idle.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        Handler main = new Handler(Looper.getMainLooper());
        while (!done.call() && System.currentTimeMillis() < deadline) {
            main.post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
