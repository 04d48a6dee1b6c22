/*
 * Stand-in for the AMap search SDK's task pool (outside code that can't be had): searches run on
 * background daemon threads.
 */
package com.amap.api.services.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "AMapSearch");
        thread.setDaemon(true);
        return thread;
    });

    static TaskExecutor getInstance() {
        return INSTANCE;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
