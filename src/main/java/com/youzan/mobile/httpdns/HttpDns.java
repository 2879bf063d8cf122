/*
 * Wraps a resolver configured from HttpDnsConfig and turns its answers for a host into InetAddress
 * objects. Instances come only from create, which configures them at once. resolve keeps the
 * dotted IPv4 strings and drops any other form.
 */
package com.youzan.mobile.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class HttpDns {
    private com.a.a.a.a.c resolver;

    private HttpDns() {
    }

    public static HttpDns create(HttpDnsConfig config) {
        HttpDns httpDns = new HttpDns();
        httpDns.configure(config);
        return httpDns;
    }

    private byte[] parseIpv4(String ip) {
        byte[] result = null;
        // Only four dot-separated groups of one to three digits pass, so non-IPv4 text yields null
        // instead of a parse error.
        if (ip.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
            String[] numbers = ip.split("\\.");
            int size = numbers.length;
            result = new byte[4];
            for (int i = 0; i < size; i++) {
                result[i] = (byte) Integer.parseInt(numbers[i]);
            }
        }
        return result;
    }

    public List<InetAddress> resolve(String host) throws UnknownHostException {
        // Null means no resolver is set; an empty list means no answer was a dotted IPv4 address.
        if (this.resolver == null) {
            return null;
        }
        List<InetAddress> result = new ArrayList<>();
        String[] ips = this.resolver.a(host);
        for (String ip : ips) {
            byte[] address = parseIpv4(ip);
            if (address != null) {
                // getByAddress binds the host name to the raw bytes without another lookup.
                result.add(InetAddress.getByAddress(host, address));
            }
        }
        return result;
    }

    public void configure(final HttpDnsConfig config) {
        this.resolver = com.a.a.a.a.b.a(config.getContext(), config.getAppId());
        this.resolver.a(config.getDomains());
        this.resolver.a(config.isCacheEnabled());
        // Answers with the config's HostFilter when one is set, and with false otherwise.
        this.resolver.a(new com.a.a.a.a.a_2() {
            @Override
            public boolean a(String s) {
                if (config.getHostFilter() != null) {
                    return config.getHostFilter().accept(s);
                }
                return false;
            }
        });
        this.resolver.c(config.isAsyncEnabled());
        this.resolver.b(config.isLogEnabled());
    }
}
