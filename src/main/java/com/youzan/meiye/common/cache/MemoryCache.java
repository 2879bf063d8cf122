/*
 * Key-to-object store backed by a concurrent map, with bulk removal driven by a key filter.
 */
package com.youzan.meiye.common.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache implements Cache {

    private Map<String, Object> entries;

    public MemoryCache() {
        entries = new ConcurrentHashMap<String, Object>();
    }

    /**
     * A null filter clears the whole map; otherwise each accepted key is removed while walking the
     * live key view, which a concurrent map permits without throwing mid-iteration.
     */
    public void removeMatching(KeyFilter matcher) {
        if (matcher == null) {
            entries.clear();
        } else {
            Set<String> keys = entries.keySet();
            if (keys != null) {
                for (String key : keys) {
                    if (matcher.matches(key)) {
                        entries.remove(key);
                    }
                }
            }

        }

    }
}
