/*
 * Ends the error chain. It passes the MediaPlayer and the what and extra codes captured at
 * construction to every listener, ignores the chain's param and never calls proceed.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

/**
 * Last step of a player error: tells the listeners.
 */
final class ErrorInterceptor implements Interceptor<ErrorParam> {
    final BasePlayerImpl player;
    final MediaPlayer mp;
    final int what;
    final int extra;

    ErrorInterceptor(BasePlayerImpl player, MediaPlayer mp, int what, int extra) {
        this.player = player;
        this.mp = mp;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public final void intercept(RealInterceptionChain<ErrorParam> chain) {
        for (PlayEventListener listener : player.mPlayEventListeners) {
            // onError's boolean result is dropped, so a listener returning true does not stop the
            // listeners after it.
            listener.onError(mp, what, extra);
        }
    }
}
