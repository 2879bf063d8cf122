/*
 * Holds the settings that HttpDns.configure reads, filled in through Builder. The builder starts
 * from the given Context, a default app id, a growable copy of defaultDomains and all flags off.
 * The config then copies each field from the builder.
 */
package com.youzan.mobile.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class HttpDnsConfig {
    private Context context;
    private String appId;
    public static final String[] defaultDomains = new String[]{"*.store-platform.example","*.app-main.example","*.app-alt.example"};
    private ArrayList<String> domains;
    private HostFilter hostFilter;
    private boolean cacheEnabled;
    private boolean logEnabled;
    private boolean asyncEnabled;

    public HttpDnsConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        // The list object itself is shared, not copied, so domains added later through the same
        // builder also appear in configs it has already built.
        domains = builder.domains;
        hostFilter = builder.hostFilter;
        cacheEnabled = builder.cacheEnabled;
        logEnabled = builder.logEnabled;
        asyncEnabled = builder.asyncEnabled;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public ArrayList<String> getDomains() {
        return domains;
    }

    public HostFilter getHostFilter() {
        return hostFilter;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isAsyncEnabled() {
        return asyncEnabled;
    }

    public static class Builder {
        private Context context;
        private String appId;
        private ArrayList<String> domains;
        private HostFilter hostFilter;
        private boolean cacheEnabled;
        private boolean logEnabled;
        private boolean asyncEnabled;

        public Builder(Context context) {
            this.context = context;
            this.appId = "YOUR_HTTPDNS_ACCOUNT_ID";
            // The copy into a new ArrayList is needed because Arrays.asList is fixed-size, and
            // addAll on it would throw UnsupportedOperationException.
            this.domains = new ArrayList<>(Arrays.asList(defaultDomains));
            cacheEnabled = false;
            // asyncEnabled is not set here and keeps Java's default of false; setCacheEnabled is
            // the only builder method that changes a flag.
            logEnabled = false;
        }

        /**
         * Left null by default, in which case configure's callback answers false for every host.
         */
        public Builder setHostFilter(HostFilter hostFilter) {
            this.hostFilter = hostFilter;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * Appends after the defaults without removing duplicates; a call with no arguments changes
         * nothing.
         */
        public Builder addDomains(String... domains) {
            this.domains.addAll(Arrays.asList(domains));
            return this;
        }

        public HttpDnsConfig build() {
            return new HttpDnsConfig(this);
        }
    }
}
