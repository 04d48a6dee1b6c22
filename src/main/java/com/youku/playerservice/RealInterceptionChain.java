package com.youku.playerservice;

import java.util.List;

/**
 * Runs the interceptors of one action in order from the given index, all seeing the same param.
 */
public class RealInterceptionChain<T> {
    private final List<Interceptor<T>> interceptors;
    private final int index;
    private final T param;

    public RealInterceptionChain(List<Interceptor<T>> interceptors, int index) {
        // With this constructor the param is null.
        this(interceptors, index, null);
    }

    public RealInterceptionChain(List<Interceptor<T>> interceptors, int index, T param) {
        // The list is stored as given, so later changes to it are seen by steps that have not run
        // yet.
        this.interceptors = interceptors;
        this.index = index;
        this.param = param;
    }

    /**
     * Each call builds a new chain one step ahead, so two calls on the same chain run the next
     * step twice. Past the end, or on an empty list, it does nothing.
     */
    public void proceed() {
        if (index < interceptors.size()) {
            interceptors.get(index).intercept(new RealInterceptionChain<>(interceptors, index + 1, param));
        }
    }
}
