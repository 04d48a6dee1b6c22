package com.youku.playerservice;

/**
 * Last step of start: starts or resumes the native player.
 */
final class StartInterceptor implements Interceptor<Void> {
    final BasePlayerImpl player;

    StartInterceptor(BasePlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void intercept(RealInterceptionChain<Void> chain) {
        // Once the main video has begun, a start resumes it (6); before that the player waits in
        // 4 for the native player's ad or video start.
        int state = player.realStarted() ? 6 : 4;
        player.mCurrentState = state;
        // The target state is set too, because a loading end restores the target state.
        player.mTargetState = state;
        // Listeners hear onStart before the native player starts.
        player.onStart();
        player.mMediaPlayer.start();
    }
}
