package com.youku.playerservice;

import android.os.SystemClock;

import com.youku.player.util.Logger;
import com.youku.uplayer.LogTag;

/**
 * Logs how long each step of a play request took since it started.
 */
final class TimeTrace {
    /**
     * One static start time is shared, so overlapping requests overwrite each other's start.
     * Before any startTrace, the time counts from boot.
     */
    private static long sStart;

    static void startTrace() {
        sStart = SystemClock.elapsedRealtime();
    }

    static void trace(String step) {
        Logger.d(LogTag.TAG_PLAYER, "TimeTrace " + step + ": " + (SystemClock.elapsedRealtime() - sStart) + "ms");
    }
}
