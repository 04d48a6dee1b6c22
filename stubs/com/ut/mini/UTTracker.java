/*
 * Stand-in for the UT analytics tracker (analytics, not rebuilt): writes each hit to logcat.
 */
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {
    private final String appkey;

    UTTracker(String appkey) {
        this.appkey = appkey;
    }

    public void send(Map<String, String> hit) {
        Log.i("UTAnalytics", "appkey=" + appkey + " " + hit);
    }
}
