/*
 * Stand-in for the mPaaS monitor logger (outside code that can't be had): writes its performance
 * points to logcat under the tag "MonitorLogger".
 */
package com.alipay.mobile.common.logging.api.monitor;

import android.util.Log;

public class MonitorLogger {

    public void performance(PerformanceID id, Performance performance) {
        Log.i("MonitorLogger", id + ": " + performance);
    }
}
