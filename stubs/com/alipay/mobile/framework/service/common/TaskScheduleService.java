/*
 * Stand-in for the mPaaS TaskScheduleService (outside code that can't be had): thread pools for
 * background work.
 */
package com.alipay.mobile.framework.service.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TaskScheduleService {

    public enum ScheduleType {URGENT, NORMAL}

    private final ExecutorService urgent = Executors.newCachedThreadPool();
    private final ExecutorService normal = Executors.newFixedThreadPool(4);
    private final ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(1);

    public void parallelExecute(Runnable task, String name) {
        urgent.execute(task);
    }

    public ExecutorService acquireExecutor(ScheduleType type) {
        return type == ScheduleType.URGENT ? urgent : normal;
    }

    public ScheduledExecutorService acquireScheduledExecutor() {
        return scheduled;
    }
}
