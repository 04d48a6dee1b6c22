/*
 * Stand-in for the Xiaomi MiPush SDK (outside code that can't be had). Registration needs the
 * MiPush service and Xiaomi's servers, which this host lacks, so it only logs; the register result
 * never arrives here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush appId=" + appId + ": no MiPush service on this host");
    }
}
