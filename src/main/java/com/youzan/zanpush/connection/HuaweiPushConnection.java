/*
 * Connects to the Huawei push channel through an HMS API client. connect chains connectClient,
 * which builds and connects the client and signals once it is connected, into requestToken, which
 * asks for a token. A non-empty token is stored and emitted with the "huawei_" prefix, while an
 * empty one leaves the subscriber waiting until resolvePending. When connecting fails with a
 * user-resolvable code, the code is kept so tryResolveError can start resolution from an Activity,
 * and onResolved, given the activity result, reconnects the client on success. disconnect deletes
 * the token and disconnects the client on the io scheduler.
 */
package com.youzan.zanpush.connection;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.push.TokenResp;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushException;
import com.huawei.hms.support.api.push.TokenResult;
import com.youzan.zanpush.ZanPushLog;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HuaweiPushConnection extends PushConnection {
    /**
     * Replaced on every connectClient subscription and shared by requestToken, disconnectClient
     * and the error resolver.
     */
    private HuaweiApiClient apiClient = null;
    /**
     * Kept without the prefix; null until first set, and an empty string after setToken(null).
     */
    private String token = null;

    /**
     * Last user-resolvable connection failure code, recorded only while no resolution is running;
     * it starts at 0, and no code path here resets it.
     */
    private int errorCode = 0;
    /**
     * True from the moment tryResolveError starts a resolution until the resolver succeeds or
     * fails; it blocks a second resolution and keeps failures from overwriting errorCode.
     */
    private boolean resolving = false;

    /**
     * Set by tryResolveError and used once by onResolved, which then clears it.
     */
    private SingleSubscriber<Activity> activityResolver = null;
    /**
     * Only one waiting subscriber is held; a later empty-token connect replaces it.
     */
    private Subscriber pendingSubscriber = null;

    private static class HuaweiInstanceHolder {
        public static HuaweiPushConnection instance = new HuaweiPushConnection();
    }

    public static HuaweiPushConnection getInstance() {
        return HuaweiInstanceHolder.instance;
    }

    /**
     * Errors at once unless the client exists and is connected, so this must run after connectClient
     * has emitted.
     */
    private Observable<String> requestToken() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                ZanPushLog.info("HuaWeiPushConnection", "accuireToken call");

                if (null == apiClient || !apiClient.isConnected()) {
                    ZanPushLog.warn("HuaWeiPushConnection", "isConnected is false when accuireToken");
                    subscriber.onError(new Exception("mClient is null or not connected"));
                    return;
                }

                // The token arrives asynchronously in this callback, which completes the
                // subscriber; a zero return code with an empty token is still emitted, so connect
                // can then wait on resolvePending.
                HuaweiPush.HuaweiPushApi.getToken(apiClient).setResultCallback(new ResultCallback<TokenResult>() {
                    @Override
                    public void onResult(TokenResult result) {
                        ZanPushLog.info("HuaWeiPushConnection", "accuireToken onResult, result:" + result);
                        if (result != null) {
                            TokenResp tokenResp = result.getTokenRes();
                            // Any non-zero return code or missing response becomes an error that
                            // ends the connect chain.
                            if (null == tokenResp || tokenResp.getRetCode() != 0) {
                                subscriber.onError(new Exception("tokenResp is null or retCode is not 0"));
                            } else {
                                subscriber.onNext(tokenResp.getToken());
                                subscriber.onCompleted();
                            }
                        } else {
                            subscriber.onError(new Exception("tokenResult is null"));
                        }
                    }
                });
            }
        });
    }

    private Observable<Void> connectClient(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // Each subscription builds a new client whose callbacks report to this subscriber
                // only.
                apiClient = new HuaweiApiClient.Builder(context)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected() {
                                ZanPushLog.info("HuaWeiPushConnection", "on connected, success");
                                // A null item is the Void connected signal that lets connect's
                                // flatMap run requestToken.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // A suspension is only logged; the subscriber is neither errored
                                // nor completed.
                                ZanPushLog.warn("HuaWeiPushConnection", "connection suspended, i:" + i);
                            }
                        })
                        .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                // This local shadows the field, which is written below through
                                // HuaweiPushConnection.this.
                                final int errorCode = connectionResult.getErrorCode();
                                final HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
                                ZanPushLog.warn("HuaWeiPushConnection", "connection failed, connectionResult.errorCode:" +
                                                errorCode + ", resolvable:" + availability.isUserResolvableError(errorCode));

                                // A failure while a resolution is running does not replace the
                                // code being resolved.
                                if (availability.isUserResolvableError(errorCode) && !resolving) {
                                    HuaweiPushConnection.this.errorCode = errorCode;
                                }

                                // Errors whether or not the failure is resolvable, so connect's
                                // observable ends with an error.
                                subscriber.onError(new Exception("onConnectionFailed, errorCode:" + errorCode));
                            }
                        }).build();

                // Normal-message receipt is enabled on the new client before connect is called.
                HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(apiClient, true);
                apiClient.connect();
            }
        });
    }

    /**
     * Fire-and-forget: the work runs on the io scheduler and any error is only logged, so callers
     * are never told whether disconnecting succeeded.
     */
    private void disconnectClient(final Context context) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if (null != apiClient) {
                    try {
                        if (!TextUtils.isEmpty(token)) {
                            // Asks HMS to delete the token, then clears the local copy to an empty
                            // string so getPushToken returns "" afterwards.
                            HuaweiPush.HuaweiPushApi.deleteToken(apiClient, token);
                            setToken(null);
                        }
                        apiClient.disconnect();
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } catch (PushException e) {
                        // A PushException from deleteToken is reported after
                        // apiClient.disconnect runs.
                        apiClient.disconnect();
                        subscriber.onError(new Exception("deleteToken exception", e));
                    }
                } else {
                    subscriber.onError(new Exception("mClient is null"));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable e) {
                ZanPushLog.error("HuaWeiPushConnection", "uninit got exception", e);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    public HuaweiPushConnection setToken(String token) {
        // Null is stored as an empty string, which getPushToken treats as no token.
        this.token = token == null ? "" : token;
        return this;
    }

    @Override
    public Observable<String> connect(Context context) {
        ZanPushLog.info("HuaWeiPushConnection", "open huawei connection");

        // The order is required: requestToken errors unless connectClient has already connected the
        // client.
        return connectClient(context)
                .flatMap(new Func1<Void, Observable<String>>() {
                    @Override
                    public Observable<String> call(Void i) {
                        ZanPushLog.info("HuaWeiPushConnection", "after init flatMap, to call");
                        return requestToken();
                    }
                }).flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String token) {
                        ZanPushLog.info("HuaWeiPushConnection", "getToken succeed, token:" + token);
                        Observable<String> observable = null;
                        // An empty token yields an observable that emits nothing until
                        // resolvePending completes it with the token held at that time.
                        if (TextUtils.isEmpty(token)) {
                            ZanPushLog.debug("HuaWeiPushConnection", "token returned from callback function is empty, wait it from receiver.onToken");
                            observable = Observable.create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    pendingSubscriber = subscriber;
                                }
                            });
                        } else {
                            // Stored without the prefix; emitted with it, as getPushToken gives it.
                            setToken(token);
                            observable = Observable.just(getPushToken(context));
                        }

                        return observable;
                    }
                });
    }

    /**
     * Delivers an activity result to the resolver set by tryResolveError: ok passes the activity
     * on, and anything else fails it. With no resolver this does nothing, and a second call does
     * nothing because the resolver is cleared.
     */
    public void onResolved(final Activity activity, final boolean ok) {
        if (activityResolver != null) {
            if (ok) {
                activityResolver.onSuccess(activity);
            } else {
                activityResolver.onError(new Exception("activity result is not ok"));
            }

            activityResolver = null;
        }
    }

    /**
     * Returns true when a resolution was started for the recorded errorCode, and false when that
     * code is not user-resolvable or a resolution is already running.
     */
    public boolean tryResolveError(final Activity activity, final int requestCode) {
        final HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        if (availability.isUserResolvableError(errorCode) && !resolving) {
            resolving = true;
            activityResolver = new SingleSubscriber<Activity>() {
                @Override
                public void onSuccess(Activity activity) {
                    resolving = false;
                    // Only an availability result of 0 leads to a reconnect; any other value is
                    // logged.
                    final int isHMSAvailable = availability.isHuaweiMobileServicesAvailable(activity);
                    if (isHMSAvailable == 0) {
                        // Reconnects the existing client, whose callbacks are the ones from its
                        // connectClient subscription, and only when it is neither connecting nor
                        // connected.
                        if (apiClient != null && !apiClient.isConnecting() && !apiClient.isConnected()) {
                            apiClient.connect();
                        } else {
                            ZanPushLog.warn("HuaWeiPushConnection", "resolve Subscriber, but mClient is null or isConnecting or isConnected");
                        }
                    } else {
                        ZanPushLog.warn("HuaWeiPushConnection", "isHuaweiMobileServicesAvailable failed, code:" + isHMSAvailable);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    resolving = false;
                    ZanPushLog.error("HuaWeiPushConnection", "resolve update failed", throwable);
                }
            };

            // Subscribed at once: resolveError starts the resolution with the given request code.
            // Its listener reports only failure, and success arrives later only through
            // onResolved.
            Single.create(new Single.OnSubscribe<Activity>() {
                @Override
                public void call(final SingleSubscriber<? super Activity> subscriber) {
                    HuaweiApiAvailability.getInstance().resolveError(activity, errorCode, requestCode, new HuaweiApiAvailability.OnUpdateListener() {
                        @Override
                        public void onUpdateFailed(@NonNull ConnectionResult connectionResult) {
                            ZanPushLog.warn("HuaWeiPushConnection", "resolve update failed, connectionResult errorCode:" + connectionResult.getErrorCode());
                            subscriber.onError(new Exception("resolve update failed, connectionResult errorCode:" + connectionResult.getErrorCode()));
                        }
                    });
                }
            }).subscribe(activityResolver);

            return true;
        } else {
            return false;
        }
    }

    public String getPrefix() {
        return "huawei_";
    }

    @Override
    public void disconnect(Context context) {
        ZanPushLog.info("HuaWeiPushConnection", "close connection called");
        // Returns before disconnecting finishes, since disconnectClient works on the io scheduler.
        disconnectClient(context);
    }

    /**
     * Resolve pending connection with the current push token.
     *
     * @param context The application context.
     */
    public void resolvePending(Context context) {
        if (null != pendingSubscriber) {
            // Emits the token held now, which is an empty string if none has been set.
            pendingSubscriber.onNext(getPushToken(context));
            pendingSubscriber.onCompleted();
            pendingSubscriber = null;
        }
    }

    @Override
    public String getPushToken(Context context) {
        // Example: token "T1" gives "huawei_T1"; a null or empty token gives "" without the
        // prefix.
        return TextUtils.isEmpty(token) ? "" : (getPrefix() + token);
    }
}
