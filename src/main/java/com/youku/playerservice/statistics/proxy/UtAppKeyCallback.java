package com.youku.playerservice.statistics.proxy;

import com.ut.mini.UTAnalytics;

/**
 * Gives UT the app key it sends under.
 */
final class UtAppKeyCallback implements UTAnalytics.ApplicationCallback {
    /**
     * Fixed at construction; UT reads it back through getAppKey.
     */
    final String appkey;

    UtAppKeyCallback(String appkey) {
        this.appkey = appkey;
    }

    @Override
    public final String getAppKey() {
        return appkey;
    }
}
