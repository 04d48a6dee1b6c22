/*
 * Stand-in for the Youku native player's per-minute network speed listener (outside code that
 * can't be had).
 */
package com.youku.uplayer;

public interface OnNetworkSpeedPerMinute {
    void onSpeedUpdate(int speed);
}
