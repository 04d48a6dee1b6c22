/*
 * Runnable that, when run, reports an error with what 1 and extra 1 to the player's error listener
 * if one is set, passing no player instance.
 */
package com.youku.playerservice.player;

final class ErrorListenerNotifier implements Runnable {
    final BaseMediaPlayer player;

    ErrorListenerNotifier(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.mOnErrorListener != null)
            player.mOnErrorListener.onError(null, 1, 1);
    }
}
