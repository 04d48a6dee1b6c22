package com.youku.playerservice;

import com.youku.player.util.Logger;
import com.youku.uplayer.LogTag;

/**
 * Last step of an untracked buffer wait: tells the listeners and, like onNoTrackEndLoading,
 * leaves the state alone.
 */
final class NoTrackStartLoadingInterceptor implements Interceptor<Void> {
    final BasePlayerImpl player;

    NoTrackStartLoadingInterceptor(BasePlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void intercept(RealInterceptionChain<Void> chain) {
        // In state 10 or 11 the event is logged and dropped, and no listener hears it. Unlike
        // StartLoadingInterceptor, it never changes mCurrentState.
        if (player.mCurrentState == 10 || player.mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "onNoTrackStartLoading in wrong state, mCurrentState=" + player.mCurrentState);
            return;
        }
        for (PlayEventListener listener : player.mPlayEventListeners) {
            listener.onNoTrackStartLoading();
        }
    }
}
