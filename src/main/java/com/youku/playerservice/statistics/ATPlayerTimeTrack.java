package com.youku.playerservice.statistics;

import android.os.SystemClock;

/**
 * Start time (elapsed realtime, ms) of the latest play, for the play-flow records.
 */
public class ATPlayerTimeTrack {
    /**
     * Static, so each new play's start overwrites the previous one.
     */
    public static long sStartTime;

    public static void startATRecord() {
        // Elapsed realtime ignores wall-clock changes, so differences give durations.
        sStartTime = SystemClock.elapsedRealtime();
    }
}
