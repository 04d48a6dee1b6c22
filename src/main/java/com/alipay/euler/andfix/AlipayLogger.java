package com.alipay.euler.andfix;

import com.alipay.android.phone.mobilecommon.dynamicrelease.monitor.HotPatchMonitor;
import com.alipay.euler.andfix.log.AndfixLog;
import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * The AndFix engine's logger: its lines go to the trace log, and a patch clean caused by a crash is
 * recorded as a hot-patch event ("App_Exit" for a crash of the running app, "App_StartUp" for one
 * found at the next start).
 */
public class AlipayLogger implements AndfixLog.Logger {

    /**
     * Static and outside the Logger interface, so it is usable without a logger instance.
     */
    public static void writeLog(boolean appExit) {
        // appExit chooses the scene; the event name is the same in both cases.
        HotPatchMonitor.record("AndFixCleanOnCrash", appExit ? "App_Exit" : "App_StartUp", 0);
    }

    @Override
    public void info(String tag, String msg) {
        LoggerFactory.getTraceLogger().info(tag, msg);
    }

    @Override
    public void error(String tag, Throwable t) {
        LoggerFactory.getTraceLogger().error(tag, t);
    }
}
