/*
 * Stand-in for the Huawei HMS SDK's log (outside code that can't be had; obfuscated name kept):
 * writes to logcat.
 */
package com.huawei.hms.support.log;

import android.util.Log;

public class a_2 {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
