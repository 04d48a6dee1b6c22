/*
 * Stand-in for the mPaaS framework's task scheduler (outside code that can't be had): tasks run on
 * background (daemon) threads: a scheduled pool for delayed work, a pool that grows for urgent and
 * parallel work, and a small pool for normal work.
 */
package com.alipay.mobile.framework.service.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskScheduleService {

    public enum ScheduleType {URGENT, NORMAL}

    private static final ThreadFactory DAEMON = task -> {
        Thread thread = new Thread(task, "TaskScheduleService");
        thread.setDaemon(true);
        return thread;
    };
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, DAEMON);
    private final ExecutorService urgent = Executors.newCachedThreadPool(DAEMON);
    private final ExecutorService normal = Executors.newFixedThreadPool(4, DAEMON);

    public ScheduledFuture<?> schedule(Runnable task, String name, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }

    public void parallelExecute(Runnable task, String name) {
        urgent.execute(task);
    }

    public ExecutorService acquireExecutor(ScheduleType type) {
        return type == ScheduleType.URGENT ? urgent : normal;
    }

    public ScheduledExecutorService acquireScheduledExecutor() {
        return executor;
    }
}
