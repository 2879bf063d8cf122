/*
 * Single process-wide holder that eagerly creates one in-memory cache when the class loads;
 * clearAll empties it by passing a filter that accepts every key.
 */
package com.youzan.meiye.common.cache;

public class CacheHolder {

    private static final CacheHolder instance = new CacheHolder();

    private MemoryCache cache;

    private CacheHolder() {
        cache = new MemoryCache();
    }

    public static CacheHolder getInstance() {
        return instance;
    }

    public void clearAll() {
        cache.removeMatching(new Cache.KeyFilter() {
            @Override
            public boolean matches(String key) {
                return true;
            }
        });
    }

}
