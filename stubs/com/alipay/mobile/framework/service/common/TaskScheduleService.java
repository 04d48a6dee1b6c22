/*
 * Stand-in for the mPaaS framework's task scheduler (outside code that can't be had): tasks run on
 * a small pool of background (daemon) threads.
 */
package com.alipay.mobile.framework.service.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduleService {
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "TaskScheduleService");
        thread.setDaemon(true);
        return thread;
    });

    public ScheduledFuture<?> schedule(Runnable task, String name, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }
}
