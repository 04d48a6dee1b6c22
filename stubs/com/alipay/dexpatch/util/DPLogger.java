/*
 * Stand-in for the DexPatch engine's logger (outside code that can't be had): writes to logcat.
 */
package com.alipay.dexpatch.util;

import android.util.Log;

public class DPLogger {
    public static void printStackTrace(String tag, Throwable t, String msg) {
        Log.w(tag, String.valueOf(msg), t);
    }
}
