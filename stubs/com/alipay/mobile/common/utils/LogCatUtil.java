/*
 * Stand-in for mPaaS's LogCatUtil (outside code that can't be had): writes to logcat.
 */
package com.alipay.mobile.common.utils;

import android.util.Log;

public class LogCatUtil {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
