/*
 * Stand-in for the quinox framework's LogUtil (outside code that can't be had): writes to logcat.
 */
package com.alipay.mobile.quinox.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
