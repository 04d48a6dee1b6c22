package com.youku.playerservice;

import com.youku.uplayer.OnNetworkSpeedPerMinute;

/**
 * The native player's per-minute network speed, passed to the player's speed update.
 */
final class NetworkSpeedPerMinuteListener implements OnNetworkSpeedPerMinute {
    final BasePlayerImpl player;

    NetworkSpeedPerMinuteListener(BasePlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void onSpeedUpdate(int speed) {
        // Passes the speed value on unchanged; this class keeps no state.
        player.onSpeedUpdate(speed);
    }
}
