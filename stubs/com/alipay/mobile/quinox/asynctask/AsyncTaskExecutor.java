/*
 * Stand-in for the quinox framework's AsyncTaskExecutor (outside code that can't be had): runs each
 * task on a pooled background thread named after the task.
 */
package com.alipay.mobile.quinox.asynctask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskExecutor {
    private static final AsyncTaskExecutor INSTANCE = new AsyncTaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static AsyncTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(final Runnable task, final String name) {
        pool.execute(() -> {
            Thread.currentThread().setName(name);
            task.run();
        });
    }
}
