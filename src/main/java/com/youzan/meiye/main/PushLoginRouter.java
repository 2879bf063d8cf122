/*
 * Starts single sign-on from a push payload by invoking the router mapping with that name. If no
 * mapping is registered, the exception is caught and the call quietly does nothing.
 */
package com.youzan.meiye.main;

import android.content.Context;

import com.youzan.router.MappingNotFoundException;
import com.youzan.router.RouteInvoker;

public class PushLoginRouter {
    public static void startSingleLoginFromPush(final Context context, final String payload) { //从推送拉起单点登录
        try {
            RouteInvoker.invoke("startProxyForSingleLoginFromPush", context, payload);
        } catch (final MappingNotFoundException e) {
            //Ignore
        }
    }
}
