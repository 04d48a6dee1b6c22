/*
 * Stand-in for the UT analytics SDK (analytics, not rebuilt): trackers write each hit to logcat.
 */
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {

    /** What the app tells UT about itself. */
    public interface ApplicationCallback {
        String getAppKey();
    }

    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private UTTracker defaultTracker = new UTTracker(null);

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void setAppApplicationInstance(Application application, ApplicationCallback callback) {
        defaultTracker = new UTTracker(callback.getAppKey());
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public UTTracker getTrackerByAppkey(String appkey) {
        return new UTTracker(appkey);
    }
}
