/*
 * Built with a player and a MediaPlayer, it ends the completion chain. It passes that MediaPlayer
 * to each registered listener's onCompletion, in list order, and never calls proceed.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

/**
 * Last step of completion: tells the listeners.
 */
final class CompleteInterceptor implements Interceptor<Void> {
    final BasePlayerImpl player;
    final MediaPlayer mp;

    CompleteInterceptor(BasePlayerImpl player, MediaPlayer mp) {
        this.player = player;
        this.mp = mp;
    }

    @Override
    public final void intercept(RealInterceptionChain<Void> chain) {
        for (PlayEventListener listener : player.mPlayEventListeners) {
            listener.onCompletion(mp);
        }
    }
}
