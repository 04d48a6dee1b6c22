/*
 * Stand-in for the mPaaS logging framework's LoggerFactory (outside code that can't be had): the
 * trace, behaviour and monitor loggers write to logcat, and the process info compares this
 * process's name with the package name.
 */
package com.alipay.mobile.common.logging.api;

import android.app.Application;
import android.util.Log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.Map;

public class LoggerFactory {
    private static final TraceLogger TRACE = new TraceLogger();
    private static final BehavorLogger BEHAVOR = new BehavorLogger();
    private static final MonitorLogger MONITOR = new MonitorLogger();
    private static final ProcessInfo PROCESS = new ProcessInfo();

    public static TraceLogger getTraceLogger() {
        return TRACE;
    }

    public static BehavorLogger getBehavorLogger() {
        return BEHAVOR;
    }

    public static MonitorLogger getMonitorLogger() {
        return MONITOR;
    }

    public static ProcessInfo getProcessInfo() {
        return PROCESS;
    }

    public static class TraceLogger {
        public void debug(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void info(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void warn(String tag, String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void warn(String tag, Throwable t) {
            Log.w(tag, t);
        }

        public void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public void error(String tag, Throwable t) {
            Log.e(tag, "", t);
        }
    }

    public static class BehavorLogger {
        public void event(String eventId, Behavor behavor) {
            Log.i("BehavorLogger", eventId + " " + behavor);
        }
    }

    public static class MonitorLogger {
        public void mtBizReport(String bizName, String subName, String failCode, Map<String, String> params) {
            Log.i("MonitorLogger", bizName + " " + subName + " " + failCode + " " + params);
        }
    }

    public static class ProcessInfo {
        public boolean isMainProcess() {
            String process = Application.getProcessName();
            return process == null || process.indexOf(':') < 0;
        }
    }
}
