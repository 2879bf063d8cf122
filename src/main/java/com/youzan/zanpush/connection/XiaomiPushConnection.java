/*
 * Connects to the Xiaomi MiPush channel. Subscribing to connect registers with the app id and key
 * from the manifest meta-data. It then emits the registration id with an "xiaomi_" prefix if the
 * SDK already has one, or else leaves the subscriber waiting for resolvePending or fail.
 * disconnect unregisters and clears the cached id, so the next lookup asks the SDK again.
 */
package com.youzan.zanpush.connection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.youzan.zanpush.ZanPushLog;

import rx.Observable;
import rx.Subscriber;

/**
 * Xiaomi Push Connection implementation using rx primitives.
 */
public class XiaomiPushConnection extends PushConnection {
    /**
     * Cached registration id; null until first set and never null after that, since setRegId maps
     * null to an empty string.
     */
    private String regId = null;
    /**
     * At most one waiting subscriber; a second connect subscription made before resolution
     * replaces it.
     */
    private Subscriber pendingSubscriber = null;

    private static class XiaomiInstanceHolder {
        public static XiaomiPushConnection instance = new XiaomiPushConnection();
    }

    public static XiaomiPushConnection getInstance() {
        return XiaomiInstanceHolder.instance;
    }

    private void register(Context context) {
        try {
            // If the package lookup fails, the error is logged and register returns without
            // registering; connect still goes on to read the token.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            MiPushClient.registerPush(context, applicationInfo.metaData.getString("com.xiaomi.mipush.client.appid"),
                    applicationInfo.metaData.getString("com.xiaomi.mipush.client.appkey"));

            // SDK log output, throwables included, is sent to ZanPushLog at info level.
            Logger.setLogger(context, new LoggerInterface() {
                @Override
                public void setTag(String s) {
                    ZanPushLog.info("XiaoMiPushConnection", "MiPush setTag, s:" + s);
                }

                @Override
                public void log(String s) {
                    ZanPushLog.info("XiaoMiPushConnection", "MiPush log, s:" + s);
                }

                @Override
                public void log(String s, Throwable throwable) {
                    ZanPushLog.info("XiaoMiPushConnection", "MiPush log throwable, s:" + s + ", throwable:" + throwable);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            ZanPushLog.error("XiaoMiPushConnection", "init xiao push exception", e);
        }
    }

    private void unregister(Context context) {
        MiPushClient.unregisterPush(context);
    }

    private String fetchRegId(Context context) {
        // Asks the SDK only while the cache is empty, so a known id is reused until disconnect
        // clears it.
        if (TextUtils.isEmpty(regId)) {
            setRegId(MiPushClient.getRegId(context));
        }

        return regId;
    }

    public XiaomiPushConnection setRegId(String id) {
        regId = id == null ? "" : id;
        return this;
    }

    @Override
    public Observable<String> connect(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                register(context);

                String token = getPushToken(context);
                if (!TextUtils.isEmpty(token)) {
                    subscriber.onNext(token);
                    subscriber.onCompleted();
                } else {
                    pendingSubscriber = subscriber;
                }
            }
        });
    }

    public String getPrefix() {
        return "xiaomi_";
    }

    @Override
    public void disconnect(Context context) {
        unregister(context);
        setRegId(null);
    }

    /**
     * Fail pending connection with the given reason.
     */
    public void fail(String reason) {
        // Errors the waiting subscriber once and forgets it; with no subscriber waiting, this does
        // nothing.
        if (null != pendingSubscriber) {
            pendingSubscriber.onError(new Exception(reason));
            pendingSubscriber = null;
        }
    }

    /**
     * Resolve pending connection with the current push token.
     * @param context The application context.
     */
    public void resolvePending(Context context) {
        if (null != pendingSubscriber) {
            // Emits the token as of now, which is an empty string if the SDK still has no id.
            pendingSubscriber.onNext(getPushToken(context));
            pendingSubscriber.onCompleted();
            pendingSubscriber = null;
        }
    }

    @Override
    public String getPushToken(Context context) {
        String regId = fetchRegId(context);
        // Example: id "R1" gives "xiaomi_R1"; an empty id gives "" with no prefix.
        return TextUtils.isEmpty(regId) ? "" : (getPrefix() + regId);
    }
}
