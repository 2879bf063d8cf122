package com.youzan.zanpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youzan.zanpush.connection.GetuiPushConnection;
import com.youzan.zanpush.connection.HuaweiPushConnection;
import com.youzan.zanpush.connection.PushConnection;
import com.youzan.zanpush.connection.XiaomiPushConnection;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Entry of the push library: picks the channel of the ROM (Huawei on EMUI, Xiaomi on MIUI, Getui
 * elsewhere), connects it, and hands the channel's messages to the app's processor.
 */
public class PushSDKManager {
    private static BusinessMessageProcessor messageProcessor = null;

    private static PushConnection getConnection() {
        if (!TextUtils.isEmpty(PropertyUtils.getProperty("ro.build.version.emui", ""))) {
            return HuaweiPushConnection.getInstance();
        } else if (!TextUtils.isEmpty(PropertyUtils.getProperty("ro.miui.ui.version.name", ""))) {
            return XiaomiPushConnection.getInstance();
        }
        return GetuiPushConnection.getInstance();
    }

    /**
     * Keeps the processor and starts connecting, so that a connection error is known by the time
     * connectResolveActivity is asked.
     */
    public static void initPush(Context context, BusinessMessageProcessor processor) {
        messageProcessor = processor;
        getConnection().connect(context).subscribe(new Action1<String>() {
            @Override
            public void call(String token) {
                ZanPushLog.info("PushSDKManager", "push connected, token:" + token);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ZanPushLog.error("PushSDKManager", "push connect failed", throwable);
            }
        });
    }

    /**
     * Returns true when a screen was started to resolve the connection error; its result comes
     * back to the activity with requestCode and goes on to resolveActivityResult.
     */
    public static boolean connectResolveActivity(Activity activity, int requestCode) {
        PushConnection connection = getConnection();
        return connection instanceof HuaweiPushConnection
                && ((HuaweiPushConnection) connection).tryResolveError(activity, requestCode);
    }

    public static void resolveActivityResult(Activity activity, boolean cancelled) {
        PushConnection connection = getConnection();
        if (connection instanceof HuaweiPushConnection) {
            ((HuaweiPushConnection) connection).onResolved(activity, !cancelled);
        }
    }

    /**
     * Connects the channel; emits its token with the channel's prefix.
     */
    public static Observable<PushTokenEvent> getPushConnToken(Context context) {
        return getConnection().connect(context).map(new Func1<String, PushTokenEvent>() {
            @Override
            public PushTokenEvent call(String token) {
                return new PushTokenEvent(token);
            }
        });
    }

    /**
     * Called by the channels' services and receivers with each message that arrives; the processor
     * gets it on the main thread.
     */
    public static void onMessage(Context context, String messageData, String passway) {
        BusinessMessageProcessor processor = messageProcessor;
        if (processor != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    processor.newMessage(context, messageData, passway);
                }
            });
        } else {
            ZanPushLog.warn("PushSDKManager", "message from " + passway + " dropped, push is not initialised");
        }
    }
}
