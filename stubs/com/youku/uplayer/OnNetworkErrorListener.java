/*
 * Stand-in for the Youku native player's network error listener (outside code that can't be had).
 */
package com.youku.uplayer;

import android.media.MediaPlayer;

public interface OnNetworkErrorListener {
    void onError(MediaPlayer mp, int what, int extra, int msgId, Object obj);
}
