package com.youku.playerservice;

/**
 * Last step after the video info arrived: starts the play that waited for it.
 */
final class PendingStartInterceptor implements Interceptor<Void> {
    final BasePlayerImpl player;

    PendingStartInterceptor(BasePlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void intercept(RealInterceptionChain<Void> chain) {
        // Goes through the player's start(), not straight to the native player. It never proceeds.
        player.start();
    }
}
