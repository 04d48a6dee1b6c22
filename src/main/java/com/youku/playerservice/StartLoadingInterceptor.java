package com.youku.playerservice;

import com.youku.player.util.Logger;
import com.youku.uplayer.LogTag;

/**
 * Last step of a buffer wait: the player is loading (8) until onEndLoading restores the target
 * state.
 */
final class StartLoadingInterceptor implements Interceptor<Void> {
    final BasePlayerImpl player;

    StartLoadingInterceptor(BasePlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void intercept(RealInterceptionChain<Void> chain) {
        // In state 10 or 11 the event is logged and dropped: the state stays as it is and no
        // listener hears it.
        if (player.mCurrentState == 10 || player.mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "onStartLoading in wrong state, mCurrentState=" + player.mCurrentState);
            return;
        }
        // mTargetState is left alone so that onEndLoading can restore it.
        player.mCurrentState = 8;
        for (PlayEventListener listener : player.mPlayEventListeners) {
            listener.onStartLoading();
        }
    }
}
