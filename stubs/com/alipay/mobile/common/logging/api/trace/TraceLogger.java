/*
 * Stand-in for the mPaaS trace logger (outside code that can't be had): writes to logcat.
 */
package com.alipay.mobile.common.logging.api.trace;

import android.util.Log;

public class TraceLogger {

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
