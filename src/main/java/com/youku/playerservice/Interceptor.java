package com.youku.playerservice;

/**
 * One step of a player action's chain. It calls chain.proceed() to let the later steps, and in
 * the end the player's own step, run; not proceeding stops the action.
 */
public interface Interceptor<T> {
    /**
     * The chain handed in already points at the next step, so proceed() runs the later steps.
     */
    void intercept(RealInterceptionChain<T> chain);
}
