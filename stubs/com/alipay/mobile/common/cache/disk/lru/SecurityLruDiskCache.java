/*
 * Stand-in for the mPaaS secure LRU disk cache (outside code that can't be had): the same file
 * store as the DiskCacheService stand-in, in its own folder (not encrypted).
 */
package com.alipay.mobile.common.cache.disk.lru;

import com.alipay.mobile.framework.service.common.DiskCacheService;

public class SecurityLruDiskCache extends DiskCacheService {
    private static SecurityLruDiskCache instance;

    private SecurityLruDiskCache() {
        super("security_lru_cache");
    }

    public static synchronized SecurityLruDiskCache getInstance() {
        if (instance == null) {
            instance = new SecurityLruDiskCache();
        }
        return instance;
    }

    public void open() {
    }

    public void close() {
    }
}
