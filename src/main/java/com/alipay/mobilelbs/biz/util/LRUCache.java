package com.alipay.mobilelbs.biz.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in access order that drops its least recently used entry once it holds more than its
 * cache size. It is serializable, so the reverse-geocode cache can be stored whole.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
    private final int mCacheSize;

    public LRUCache(int cacheSize) {
        // The true flag orders entries by access, so get() also marks an entry as recently used.
        // 16 and 0.75 are the usual HashMap sizing.
        super(16, 0.75f, true);
        this.mCacheSize = cacheSize;
    }

    public int getmCacheSize() {
        return mCacheSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // This runs after each put. A cache size of 0 or less keeps nothing.
        return size() > mCacheSize;
    }
}
