/*
 * Stand-in for the mPaaS push adapter (outside code that can't be had).
 */
package com.mpaas.mps.adapter.api;

import android.content.Context;

public class MPPush {
    public static void init(Context context) {
    }
}
