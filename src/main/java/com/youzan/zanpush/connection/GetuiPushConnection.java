/*
 * Connects to the GeTui push channel. Subscribing to connect starts the SDK and emits the client
 * id with a "getui_" prefix if the SDK already has one; otherwise the subscriber waits until
 * resolvePending is called. The client id is cached in the shared singleton after the first
 * non-empty read.
 */
package com.youzan.zanpush.connection;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.youzan.zanpush.service.GetuiPushMessageService;
import com.youzan.zanpush.service.GetuiPushMsgIntentService;

import rx.Observable;
import rx.Subscriber;

/**
 * PushConnection implementation for GeTui.
 */
public class GetuiPushConnection extends PushConnection {
    private String clientId = null;
    /**
     * Holds at most one waiting subscriber; a second connect subscription made before resolution
     * replaces the first.
     */
    private Subscriber pendingSubscriber = null;

    private static class GetuiInstanceHolder {
        public static GetuiPushConnection instance = new GetuiPushConnection();
    }

    public static GetuiPushConnection getInstance() {
        return GetuiInstanceHolder.instance;
    }

    private void initPush(Context context) {
        PushManager.getInstance().initialize(context, GetuiPushMessageService.class);
        PushManager.getInstance().registerPushIntentService(context, GetuiPushMsgIntentService.class);
        PushManager.getInstance().turnOnPush(context);
    }

    private void stopPush(Context context) {
        PushManager.getInstance().turnOffPush(context);
        PushManager.getInstance().stopService(context);
    }

    public GetuiPushConnection setClientId(String id) {
        // Null is stored as an empty string, which getClientId treats as unknown and fetches
        // again.
        this.clientId = id == null ? "" : id;
        return this;
    }

    @Override
    public Observable<String> connect(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                initPush(context);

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
        return "getui_";
    }

    @Override
    public void disconnect(Context context) {
        stopPush(context);
    }

    /**
     * Resolve pending connection with the current push token.
     *
     * @param context The application context.
     */
    public void resolvePending(Context context) {
        if (null != pendingSubscriber) {
            // Emits whatever getPushToken gives now, which is an empty string if the SDK still has
            // no client id.
            pendingSubscriber.onNext(getPushToken(context));
            pendingSubscriber.onCompleted();
            pendingSubscriber = null;
        }
    }

    @Override
    public String getPushToken(Context context) {
        String clientId = getClientId(context);
        // Example: client id "abc" gives "getui_abc"; an empty id gives "" with no prefix.
        return TextUtils.isEmpty(clientId) ? "" : (getPrefix() + clientId);
    }

    public String getClientId(Context context) {
        // Asks the SDK only while the cache is empty, so a known id is never read again;
        // disconnect does not clear it.
        if (TextUtils.isEmpty(clientId)) {
            setClientId(PushManager.getInstance().getClientid(context));
        }

        return clientId;
    }
}
