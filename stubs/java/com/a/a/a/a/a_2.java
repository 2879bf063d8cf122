package com.a.a.a.a;

/**
 * Stand-in for the HTTPDNS SDK's degradation filter: a(host) true means "don't resolve this host
 * here, let the system resolver do it".
 */
public interface a_2 {
    boolean a(String host);
}
