/*
 * Stand-in for the mPaaS framework's TaskScheduleService (outside code that can't be had): one
 * thread pool per schedule type.
 */
package com.alipay.mobile.framework.service.common;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class TaskScheduleService {
    public enum ScheduleType {
        NORMAL
    }

    private final Map<ScheduleType, ThreadPoolExecutor> executors = new EnumMap<>(ScheduleType.class);

    public synchronized ThreadPoolExecutor acquireExecutor(ScheduleType type) {
        ThreadPoolExecutor executor = executors.get(type);
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            executors.put(type, executor);
        }
        return executor;
    }
}
