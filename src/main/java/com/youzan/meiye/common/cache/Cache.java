/*
 * Cache contract with a nested filter that picks keys for removal.
 */
package com.youzan.meiye.common.cache;

public interface Cache {

    interface KeyFilter {
        boolean matches(String key);
    }
}
