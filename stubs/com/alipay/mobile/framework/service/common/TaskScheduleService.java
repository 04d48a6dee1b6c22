/*
 * Stand-in for the mPaaS framework's task scheduler (outside code that can't be had): tasks run on
 * a small pool of background (daemon) threads; acquireExecutor gives a thread pool per schedule
 * type.
 */
package com.alipay.mobile.framework.service.common;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduleService {
    public enum ScheduleType {
        NORMAL
    }

    private final Map<ScheduleType, ThreadPoolExecutor> executors = new EnumMap<>(ScheduleType.class);
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "TaskScheduleService");
        thread.setDaemon(true);
        return thread;
    });

    public ScheduledFuture<?> schedule(Runnable task, String name, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }

    public synchronized ThreadPoolExecutor acquireExecutor(ScheduleType type) {
        ThreadPoolExecutor pool = executors.get(type);
        if (pool == null) {
            pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            executors.put(type, pool);
        }
        return pool;
    }
}
