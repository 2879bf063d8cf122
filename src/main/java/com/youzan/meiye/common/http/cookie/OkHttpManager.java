/*
 * Holds one process-wide OkHttpClient, built lazily on the first getClient call and reused
 * afterwards. Host lookups go through an HttpDns resolver that is also made on first use, so the
 * application Context is read only once DNS is needed. Each request gets a version header and an
 * XMLHttpRequest marker, TokenCookieJar supplies cookies, and ApiHostInterceptor receives the
 * finished builder just before build.
 */
package com.youzan.meiye.common.http.cookie;

import android.content.Context;

import com.youzan.meiye.base.AppHolder;
import com.youzan.mobile.httpdns.HostFilter;
import com.youzan.mobile.httpdns.HttpDns;
import com.youzan.mobile.httpdns.HttpDnsConfig;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpManager {
    private OkHttpClient client;
    private HttpDns      dnsResolver;

    /**
     * Built once and cached in dnsResolver; its own cache is disabled, and the host filter returns
     * false for every hostname.
     */
    private HttpDns createDnsResolver() {
        if (dnsResolver == null) {
            Context context = AppHolder.getInstance().getContext();
            HttpDnsConfig.Builder builder = new HttpDnsConfig.Builder(context);
            builder.setCacheEnabled(false);
            builder.addDomains(new String[]{"*.qiniu.com"});
            builder.setHostFilter(new HostFilter() {
                @Override
                public boolean accept(String hostname) {
                    return false;
                }
            });
            dnsResolver = HttpDns.create(builder.build());
        }
        return dnsResolver;
    }

    private OkHttpManager() {
    }

    public static OkHttpManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when this class is first initialised, on the first
     * getInstance call, under the JVM's class-initialisation lock.
     */
    private static class SingletonHolder {
        private static final OkHttpManager instance = new OkHttpManager();
    }

    public OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient c = new OkHttpClient();
            OkHttpClient.Builder b = c.newBuilder();
            // Resolve through HttpDns first and fall back to the system resolver
            b = b.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    List<InetAddress> addresses = createDnsResolver().resolve(hostname);
                    // Covers both a null and an empty answer; the system lookup then either
                    // resolves or throws UnknownHostException to OkHttp.
                    if (addresses == null || addresses.isEmpty()) {
                        addresses = Dns.SYSTEM.lookup(hostname);
                    } else {
                        for (InetAddress address : addresses) {
                            ZanLog.info("OkHttpManager", address.getHostName());
                        }
                    }
                    return addresses;
                }
            });
            // Adds headers on a copy of each request; the builder also retries on connection
            // failure and allows 20 seconds to connect.
            b.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder()
                            .addHeader("versionStr", AppHolder.getInstance().getVersionName())
                            .addHeader("X-Requested-With", "XMLHttpRequest")
                            .build());
                }
            }).retryOnConnectionFailure(true)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .cookieJar(new TokenCookieJar());
            client = ApiHostInterceptor.apply(b).build();
        }
        return client;
    }
}
