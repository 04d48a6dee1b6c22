/*
 * Stand-in for the mPaaS monitor logger (outside code that can't be had): writes each record to
 * logcat instead of the monitoring service.
 */
package com.alipay.mobile.common.logging.api.monitor;

import android.util.Log;

import java.util.Map;

public class MonitorLogger {
    private static final String TAG = "Monitor";

    public void keyBizTrace(String bizType, String subName, String msg, Map<String, String> params) {
        Log.i(TAG, bizType + " " + subName + " " + msg + " " + params);
    }
}
