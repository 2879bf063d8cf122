/*
 * Single-method predicate that HttpDns.configure consults for each host string.
 */
package com.youzan.mobile.httpdns;

public interface HostFilter {
    boolean accept(String host);
}
