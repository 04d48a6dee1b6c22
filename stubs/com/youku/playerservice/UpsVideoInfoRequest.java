/*
 * Stand-in for the Youku video-info (UPS) request (a server that can't be had): there is no UPS
 * server, so each request fails with 503 on the main thread unless it was cancelled.
 */
package com.youku.playerservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;

public class UpsVideoInfoRequest implements VideoInfoRequest {
    private static final int ERROR_NO_SERVER = 503;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayTimeTrack playTimeTrack;
    private volatile boolean cancelled;

    public UpsVideoInfoRequest(Context context, PlayerConfig playerConfig, PlayTimeTrack playTimeTrack) {
        this.playTimeTrack = playTimeTrack;
    }

    @Override
    public void request(PlayVideoInfo playVideoInfo, final Callback callback) {
        if (playTimeTrack != null) {
            playTimeTrack.onStartReqUps();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                if (playTimeTrack != null) {
                    playTimeTrack.onEndReqUps();
                }
                VideoRequestError error = new VideoRequestError(null);
                error.setErrorCode(ERROR_NO_SERVER);
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
