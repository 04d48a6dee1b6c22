package com.youku.playerservice;

/**
 * Last step of seek: marks the player seeking until the native player reports the seek complete.
 */
final class SeekInterceptor implements Interceptor<Integer> {
    final BasePlayerImpl player;
    final int msec;

    SeekInterceptor(BasePlayerImpl player, int msec) {
        this.player = player;
        this.msec = msec;
    }

    @Override
    public final void intercept(RealInterceptionChain<Integer> chain) {
        // Set before the native seek, so it is already true while seekTo runs. This step never
        // proceeds.
        player.isSeeking = true;
        player.onSeekTo();
        player.mMediaPlayer.seekTo(msec);
    }
}
