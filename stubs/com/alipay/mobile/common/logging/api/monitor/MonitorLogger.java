/*
 * Stand-in for the mPaaS monitor logger (outside code that can't be had): writes its performance
 * points and business reports to logcat under the tag "MonitorLogger".
 */
package com.alipay.mobile.common.logging.api.monitor;

import android.util.Log;

import java.util.Map;

public class MonitorLogger {

    public void performance(PerformanceID id, Performance performance) {
        Log.i("MonitorLogger", id + ": " + performance);
    }

    public void mtBizReport(String bizName, String subName, String failCode, Map<String, String> params) {
        Log.i("MonitorLogger", bizName + " " + subName + " " + failCode + " " + params);
    }
}
