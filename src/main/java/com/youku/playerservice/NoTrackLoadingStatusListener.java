package com.youku.playerservice;

import com.youku.uplayer.OnLoadingStatusListener;

/**
 * The native player's untracked loading callbacks, passed to the player's no-track handlers.
 */
final class NoTrackLoadingStatusListener implements OnLoadingStatusListener {
    /**
     * Holds the player only and forwards each callback to its no-track handler.
     */
    final BasePlayerImpl player;

    NoTrackLoadingStatusListener(BasePlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void onStartLoading() {
        player.onNoTrackStartLoading();
    }

    @Override
    public final void onEndLoading(Object obj) {
        // Only the event is forwarded; onNoTrackEndLoading takes no argument.
        player.onNoTrackEndLoading();
    }
}
