package com.alipay.mobilelbs.biz.core.log;

import android.os.Handler;
import android.os.HandlerThread;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * The LBS module's background thread: cache loads and saves run on it, and behaviour-log records
 * are written from it (to the trace log, tag "LBSBehaviorLog").
 */
public class BackgroundHandler {
    private static Handler handler;

    /**
     * One background thread is started on first use and never quit. Synchronized so that
     * concurrent first callers share one handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("lbs_background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void record(final String log) {
        // Records are logged off the caller's thread, in the order they were posted.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LoggerFactory.getTraceLogger().info("LBSBehaviorLog", log);
            }
        });
    }
}
