package com.youku.playerservice;

import android.view.SurfaceHolder;

/**
 * Sets the surface on the native player again, posted after a surface change.
 */
final class SurfaceDisplayRunnable implements Runnable {
    final BasePlayerImpl player;
    final SurfaceHolder holder;

    SurfaceDisplayRunnable(BasePlayerImpl player, SurfaceHolder holder) {
        this.player = player;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Uses the holder captured when this runnable was built, not whatever holder is current
        // when it runs.
        player.mMediaPlayer.setDisplay(holder);
    }
}
