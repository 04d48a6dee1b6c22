package com.youku.playerservice.statistics.proxy;

/**
 * Holds the one UtProxy, created on first use.
 */
final class UtInstanceHolder {
    /**
     * Class initialisation creates this once, lazily and thread-safely, without locks.
     */
    static final UtProxy INSTANCE = new UtProxy();
}
