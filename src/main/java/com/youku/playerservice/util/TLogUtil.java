package com.youku.playerservice.util;

import android.util.Log;

/**
 * The play log: each step of a play, one line each.
 */
public class TLogUtil {
    private static final String TAG = "PlayLog";

    public static void playLog(String msg) {
        // Info level under tag "PlayLog"; filter logcat on that tag.
        Log.i(TAG, msg);
    }
}
