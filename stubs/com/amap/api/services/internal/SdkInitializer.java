/*
 * Stand-in for the AMap search SDK's start-up (outside code that can't be had): the stand-in search
 * needs no key, server or set-up, so there is nothing to do.
 */
package com.amap.api.services.internal;

import android.content.Context;

final class SdkInitializer {

    static void init(Context context) {
    }
}
