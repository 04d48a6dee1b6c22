/*
 * Stand-in for the mPaaS analytics logger (MAS, outside code that can't be had): writes each call to logcat instead of the analytics service;
 * a client launch starts the APM's ANR scan.
 */
package com.mpaas.mas.adapter.api;

import android.app.Activity;
import android.util.Log;

import com.alipay.android.phone.mobilesdk.apm.anr.ANRScanner;

import java.util.Map;

public class MPLogger {
    private static final String TAG = "MPLogger";

    /** A client launch also starts the APM's one scan for an ANR of the last run. */
    public static void reportClientLaunch() {
        Log.i(TAG, "client launch");
        ANRScanner.start();
    }

    public static void enableAutoLog() {
        Log.i(TAG, "auto log enabled");
    }

    public static void reportLaunchTime(Activity activity) {
        Log.i(TAG, "launch time " + activity.getClass().getName());
    }

    public static void setUserId(String id) {
        Log.i(TAG, "user id " + id);
    }

    public static void reportUserLogin(String id) {
        Log.i(TAG, "user login " + id);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void event(String action, String category, Map<String, String> params) {
        Log.i(TAG, "event " + action + " " + category + " " + params);
    }

    public static void uploadAll() {
        Log.i(TAG, "upload all");
    }
}
