package com.youzan.meiye.common.http.interceptor;

import com.youzan.meiye.base.AppHolder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the servers which app and version sends each request: the User-Agent gets the app's
 * version name added, and the versionStr header carries it too.
 */
public class UserAgentInteceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String versionName = AppHolder.getInstance().getVersionName();
        String userAgent = request.header("User-Agent");
        String appAgent = "MeiyePos/" + versionName;
        return chain.proceed(request.newBuilder()
                .header("User-Agent", userAgent == null ? appAgent : userAgent + " " + appAgent)
                .header("versionStr", versionName)
                .build());
    }
}
