/*
 * Sends every log message to the mPaaS logger under the fixed tag njlog, and also to Logcat only
 * while debugEnabled is true.
 */
package com.app.nanjing.metro.launcher.log;

import android.util.Log;

import com.mpaas.mas.adapter.api.MPLogger;

public class LogUtil {
    /**
     * Off by default, so messages go only to MPLogger unless this is set to true here.
     */
    private static boolean debugEnabled = false; // adb跟踪
    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d("njlog", msg);
        }
        MPLogger.debug("njlog", msg);
    }
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d("njlog", msg);
        }
        MPLogger.debug("njlog", msg);
    }
    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i("njlog",  msg);
        }
        MPLogger.info("njlog", msg);
    }
}
