/*
 * Application base class that acts as a Tinker patch host and sets up the app's shared services in
 * one fixed order. Its onCreate builds AppHolder first, because later steps read it. It then
 * configures hotfix polling, analytics, logging, images, crash reporting, the cashier and pay SDKs
 * and the OkHttp-backed network client. It then checks for a version upgrade and, in the main
 * process, broadcasts a start intent. Registering itself for activity lifecycle callbacks lets it
 * keep a count of started activities, which it uses to broadcast foreground and background
 * changes. Subclasses hear about a raised version code through the empty onAppUpgrade hook.
 */
package com.youzan.meiye.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.youzan.cashier.support.CashierSupport;
import com.youzan.meiye.base.AppConfig;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.network.interceptor.NetErrorInterceptor;
import com.youzan.meiye.common.system.ActionNames;
import com.youzan.meiye.common.system.CrashHandler;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.http.cookie.TokenCookieJar;
import com.youzan.meiye.common.http.interceptor.UserAgentInteceptor;
import com.youzan.mobile.analytics.AnalyticsManager;
import com.youzan.mobile.analytics.config.app.AppInfo;
import com.youzan.mobile.analytics.config.platform.PlatformInfo;
import com.youzan.mobile.growinganalytics.AnalyticsSettings;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.NetClient;
import com.youzan.mobile.zannet.c.ApiLoggingInterceptor;
import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;
import com.youzan.pay.sdk.PaySdk;
import com.youzan.yzimg.ImageLoader;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BaseApplication extends TinkerApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently started; it moves from 0 to 1 on entering the foreground and
     * from 1 to 0 on leaving it.
     */
    private AtomicInteger startCount = new AtomicInteger(0);

    /**
     * Preferences key that holds the last seen version code, stored as a decimal string.
     */
    private String MEIYE_OLD_VERSION_SP_KEY = "meiye.old.version.sp.key";

    /** The app is a Tinker host: Tinker's loader runs first, and the TinkerPatch SDK's delegate comes with it. */
    public BaseApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike",
          "com.tencent.tinker.loader.TinkerLoader", false);
    }

    @CallSuper
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the base context is attached; classes outside the primary dex cannot be
        // loaded until it returns.
        MultiDex.install(this);
    }

    @CallSuper
    @Override public void onCreate() {
        super.onCreate();

        // Must run first: analytics, Bugly and the version check below all read from
        // AppHolder.getInstance().
        AppHolder.init(this, new AppConfig.Builder()
          .setDebug(false)
          .build());

        initHotfix();

        initZanAnalytics();

        ZanLog.init(this);

        ImageLoader.getInstance().init(this);
        initCrashHandler();

        // The crash report server follows the API host setting, as every host the app talks to.
        if (System.getProperty(ApiHostInterceptor.PROPERTY) != null) {
            // For a property value H the server becomes H + "/bugly".
            CrashReport.setServerUrl(System.getProperty(ApiHostInterceptor.PROPERTY) + "/bugly");
        }
        // The app id comes from manifest meta-data read through AppHolder; the false argument
        // turns off Bugly's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), AppHolder.getInstance().getMetaData("BUGLY_APP_ID"), false);

        CashierSupport.init(this);
        PaySdk.init();

        initZanNet();

        // Feeds startCount through onActivityStarted and onActivityStopped below.
        registerActivityLifecycleCallbacks(this);

        // Runs after every service above is initialized, so an override of onAppUpgrade can use
        // them.
        doAppUpgrade();

        // Application.onCreate runs once in each of the app's processes, so this check keeps the
        // start broadcast to a single send.
        if (ShareTinkerInternals.isInMainProcess(this)) {
            sendBroadcast(new Intent(ActionNames.startAction));
        }

    }

    /**
     * OkHttp calls application interceptors in the order they are added, so the logger sees each
     * request as UserAgentInteceptor left it.
     */
    private OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder fullClientBuilder = new OkHttpClient.Builder();
        fullClientBuilder.cookieJar(new TokenCookieJar());

        fullClientBuilder.addInterceptor(new UserAgentInteceptor());
        fullClientBuilder.addInterceptor(new ApiLoggingInterceptor());

        // Only the connect timeout is set to 5 seconds; read and write timeouts keep OkHttp's
        // defaults.
        fullClientBuilder.retryOnConnectionFailure(true)
          .connectTimeout(5, TimeUnit.SECONDS);

        OkHttpClient fullClient = fullClientBuilder.build();
        // Raises OkHttp's per-host limit from its default of 5 to 20; dispatcher limits apply only
        // to asynchronous (enqueued) calls.
        fullClient.dispatcher().setMaxRequestsPerHost(20);
        return fullClient;
    }

    /**
     * The order is NetClient.init, then replacing its client with the one built above, then adding
     * NetErrorInterceptor.
     */
    private void initZanNet() {
        OkHttpClient okHttpClient = buildOkHttpClient();
        NetClient.init(this);
        NetClient.setClient(okHttpClient);
        NetClient.addInterceptor(new NetErrorInterceptor());
    }

    /**
     * The same debug flag picks the analytics key and turns on analytics debug output; both info
     * objects carry the channel from getChannel.
     */
    private void initZanAnalytics() {
        AppInfo appInfo;
        if (AppHolder.getInstance().isDebugConfig()) {
            appInfo = new AppInfo(this, "YOUR_TEST_APP_KEY", getChannel());
        } else {
            appInfo = new AppInfo(this, "YOUR_APP_KEY", getChannel());
        }

        PlatformInfo platformInfo = new PlatformInfo(getApplicationContext(), "hb_b", getChannel());
        platformInfo.init(this, AppHolder.getInstance().isDebugConfig());

        AnalyticsSettings.setEnabled(true);
        AnalyticsSettings.setAutoTrack(true);
        AnalyticsSettings.setDebug(AppHolder.getInstance().isDebugConfig());

        // Called last, so the manager starts with the settings already applied.
        AnalyticsManager.getInstance().init(appInfo, platformInfo);
    }

    /**
     * Configures TinkerPatch to load patched native libraries, to roll back and restart only while
     * the screen is off, and to tag patches with the APK channel.
     */
    private void initHotfix() {
        TinkerPatch.init(TinkerPatchApplicationLike.getTinkerPatchApplicationLike())
          .reflectPatchLibrary()
          .setPatchRollbackOnScreenOff(true)
          .setPatchRestartOnSrceenOff(true)
          .setAppChannel(getChannel());

        if (ShareTinkerInternals.isInMainProcess(this)) {
            // Check update to TinkerPatch server at intervals of 3 hours
            TinkerPatch.with().setFetchPatchIntervalByHours(3);
            // The interval emits at 0, then every 3 hours; each tick asks for a patch on the main
            // thread. Nothing unsubscribes, so polling lasts as long as the process.
            Observable.interval(0L, 3L, TimeUnit.HOURS)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Long>() {
                  @Override public void call(Long aLong) {
                      TinkerPatch.with().fetchPatchUpdate(false);
                  }
              });
        }
    }

    private void initCrashHandler() {
        CrashHandler.getInstance().init(getApplicationContext());
    }

    /**
     * Returns an empty string, never null, when the APK carries no channel.
     */
    private String getChannel() {
        return WalleChannelReader.getChannel(getApplicationContext()) != null ? WalleChannelReader.getChannel(getApplicationContext()) : "";
    }

    //应用版本升级的处理
    private void doAppUpgrade() {
        // A missing stored value leaves oldVersion at 0, so a first install counts as an upgrade
        // from 0. For example, stored "12" and current 13 saves "13" and calls onAppUpgrade(12,
        // 13). A stored value equal to or above the current one does nothing and is not lowered. A
        // stored value that is not numeric makes Integer.valueOf throw.
        int newVersion = AppHolder.getInstance().getVersionCode();
        int oldVersion = 0;
        String oldSavedVersion = PreferenceStore.getInstance().getString(MEIYE_OLD_VERSION_SP_KEY);
        if (!TextUtils.isEmpty(oldSavedVersion)) {
            oldVersion = Integer.valueOf(oldSavedVersion);
        }

        if (newVersion > oldVersion) {
            // Saved before the hook runs, so a hook that throws is not repeated on the next start.
            PreferenceStore.getInstance().commit(MEIYE_OLD_VERSION_SP_KEY, String.valueOf(newVersion));
            onAppUpgrade(oldVersion, newVersion);
        }
    }

    //给子类用
    protected void onAppUpgrade(int oldVersion, int newVersion) {

    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override public void onActivityStarted(Activity activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and no broadcast is sent.
        if (startCount.incrementAndGet() == 1) {
            Intent intent = new Intent(ActionNames.foregroundAction);
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override public void onActivityResumed(Activity activity) {
    }

    @Override public void onActivityPaused(Activity activity) {
    }

    @Override public void onActivityStopped(Activity activity) {
        // Reaches 0 only when no activity is started, which sends the background broadcast once.
        if (startCount.decrementAndGet() == 0) {
            Intent intent = new Intent(ActionNames.backgroundAction);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
    }

}
