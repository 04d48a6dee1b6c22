/*
 * Stand-in for the mPaaS APM timer (outside code that can't be had): runs posted work on one
 * background thread, in order.
 */
package com.alipay.android.phone.mobilesdk.apm.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class APMTimer {
    private static final APMTimer INSTANCE = new APMTimer();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "APMTimer");
        t.setDaemon(true);
        return t;
    });

    public static APMTimer getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        thread.execute(task);
    }
}
