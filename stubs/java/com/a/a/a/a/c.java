package com.a.a.a.a;

import java.util.ArrayList;

/**
 * Stand-in for the HTTPDNS resolver service. It asks no DNS server: it answers from the setting
 * "httpdns.answers" (a system property such as "pos.app-main.example=127.0.0.1,::1;other.example=
 * 127.0.0.2"), with no answer for a host the setting doesn't name or the filter degrades.
 */
public class c {
    private a_2 filter;

    /** The addresses of host; empty when there are none. */
    public String[] a(String host) {
        if (filter != null && filter.a(host)) {
            return new String[0];
        }
        String answers = System.getProperty("httpdns.answers", "");
        for (String entry : answers.split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(host)) {
                return entry.substring(eq + 1).trim().split("\\s*,\\s*");
            }
        }
        return new String[0];
    }

    /** Hosts to resolve ahead of use: the setting is read on each call, so nothing to do. */
    public void a(ArrayList<String> hosts) {
    }

    /** Caching of answers: this stand-in keeps no cache. */
    public void a(boolean cacheEnabled) {
    }

    public void a(a_2 filter) {
        this.filter = filter;
    }

    /** Logging: this stand-in writes no log. */
    public void b(boolean logEnabled) {
    }

    /** Answers past their lifetime: this stand-in's answers don't expire. */
    public void c(boolean expiredEnabled) {
    }
}
