/*
 * Stand-in for the UT analytics real-time debug switch (analytics, not rebuilt): logs the request.
 */
package com.ut.mini.internal;

import android.util.Log;

import java.util.Map;

public class UTTeamWork {
    private static final UTTeamWork INSTANCE = new UTTeamWork();

    public static UTTeamWork getInstance() {
        return INSTANCE;
    }

    public void turnOnRealTimeDebug(Map<String, String> params) {
        Log.i("UTTeamWork", "real-time debug " + params);
    }
}
