package com.youku.playerservice;

import android.media.MediaPlayer;

/**
 * Last step of a network error that no interceptor handled: it becomes a player error.
 */
final class NetworkErrorInterceptor implements Interceptor<ErrorParam> {
    final BasePlayerImpl player;
    final MediaPlayer mp;
    final int what;
    final int extra;
    final int msgId;
    final Object obj;

    NetworkErrorInterceptor(BasePlayerImpl player, MediaPlayer mp, int what, int extra, int msgId, Object obj) {
        this.player = player;
        this.mp = mp;
        this.what = what;
        this.extra = extra;
        this.msgId = msgId;
        this.obj = obj;
    }

    @Override
    public final void intercept(RealInterceptionChain<ErrorParam> chain) {
        // Passes the same what and extra on to player.onError. It never proceeds, so it ends the
        // chain.
        player.onError(mp, what, extra);
    }
}
