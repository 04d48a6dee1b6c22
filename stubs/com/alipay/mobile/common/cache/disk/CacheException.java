/*
 * Stand-in for the mPaaS disk-cache exception (outside code that can't be had).
 */
package com.alipay.mobile.common.cache.disk;

public class CacheException extends Exception {

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
