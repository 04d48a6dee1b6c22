package com.youku.playerservice;

import com.youku.uplayer.OnNetworkSpeedPerMinute;

/**
 * The listener the player gives the native player for its per-minute network speed, which the
 * native player stand-in never reports.
 */
final class NetworkSpeedPerMinuteListener implements OnNetworkSpeedPerMinute {
    NetworkSpeedPerMinuteListener(BasePlayerImpl player) {
    }
}
