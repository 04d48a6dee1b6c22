/*
 * Stand-in for the AMap search SDK's error log (outside code that can't be had): writes to logcat.
 */
package com.amap.api.services.internal;

import android.util.Log;

final class ErrorLogger {

    static void log(Throwable t, String className, String methodName) {
        Log.w("AMapSearch", className + "." + methodName, t);
    }
}
