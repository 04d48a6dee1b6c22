/*
 * Stand-in for AndFix's log (outside code that can't be had): hands each line to the logger the
 * patch engine was given, else to logcat.
 */
package com.alipay.euler.andfix.log;

import android.util.Log;

public class AndfixLog {
    /** The logger a host hands to the patch engine. */
    public interface Logger {
        void info(String tag, String msg);

        void error(String tag, Throwable t);
    }

    private static volatile Logger logger;

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void info(String tag, String msg) {
        Logger l = logger;
        if (l != null) {
            l.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, Throwable t) {
        Logger l = logger;
        if (l != null) {
            l.error(tag, t);
        } else {
            Log.e(tag, "", t);
        }
    }
}
