package com.youzan.zanpush.connection;

import android.content.Context;

import rx.Observable;

/**
 * A generic push connection class, one implementation per push channel.
 */
public abstract class PushConnection {

    /**
     * Connect to the push channel. The work is done when the returned observable is subscribed.
     * @param context The application context.
     * @return An Observable which emits the push token.
     */
    public abstract Observable<String> connect(Context context);

    /**
     * Disconnect from the current push channel.
     *
     * @param context The application context
     */
    public abstract void disconnect(Context context);

    /**
     * Retrieve the current push token from this push channel.
     *
     * @param context The application context.
     * @return Current push token, or an empty string if there is none.
     */
    public abstract String getPushToken(Context context);
}
