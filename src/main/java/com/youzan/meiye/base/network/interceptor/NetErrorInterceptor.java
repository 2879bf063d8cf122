package com.youzan.meiye.base.network.interceptor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.youzan.meiye.base.network.config.ErrorCodeChecker;
import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.f.PolicyHolder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Global response inspection: installs the gateway's {@link ErrorCodeChecker} as the net client's
 * error code policy, and logs every reply whose envelope carries an auth or must-update code.
 */
public class NetErrorInterceptor implements Interceptor {
    private final ErrorCodeChecker checker = new ErrorCodeChecker();

    public NetErrorInterceptor() {
        PolicyHolder.setPolicy(checker);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        try {
            PlainResponse<?> envelope = new Gson().fromJson(response.peekBody(64 * 1024).string(), PlainResponse.class);
            int code = envelope == null ? 0 : envelope.getCode();
            if (checker.isAuthError(code) || checker.isMustUpdateError(code)) {
                ZanLog.error("NetErrorInterceptor", chain.request().url().encodedPath() + " code=" + code);
            }
        } catch (JsonParseException | IllegalStateException ignored) {
            // not an envelope
        }
        return response;
    }
}
