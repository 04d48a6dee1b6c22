/*
 * Stand-in for the mPaaS GenericMemCacheService (outside code that can't be had): objects kept in
 * memory by key.
 */
package com.alipay.mobile.framework.service.common;

import java.util.HashMap;
import java.util.Map;

public class GenericMemCacheService {
    private final Map<String, Object> cache = new HashMap<>();

    public synchronized void put(String owner, String group, String key, Object value) {
        cache.put(key, value);
    }

    public synchronized Object get(String owner, String key) {
        return cache.get(key);
    }

    public synchronized void remove(String key) {
        cache.remove(key);
    }
}
