/*
 * Stamps each step of one play request with elapsed-realtime milliseconds. Every on-method
 * overwrites its field, so a repeated call keeps only the latest time, and a field still at 0
 * means its step never ran.
 */
package com.youku.playerservice.statistics;

import android.os.SystemClock;

/**
 * Times (elapsed realtime, ms) of the steps of one play request.
 */
public class PlayTimeTrack {
    public long requestVideoTime;
    public long startReqUpsTime;
    public long endReqUpsTime;
    public long videoInfoGettedTime;

    public void onRequestVideo() {
        requestVideoTime = SystemClock.elapsedRealtime();
    }

    public void onStartReqUps() {
        startReqUpsTime = SystemClock.elapsedRealtime();
    }

    public void onEndReqUps() {
        endReqUpsTime = SystemClock.elapsedRealtime();
    }

    public void onBeforeVideoInfoGetted() {
        videoInfoGettedTime = SystemClock.elapsedRealtime();
    }
}
