/*
 * Stand-in for the mPaaS behaviour logger (outside code that can't be had): writes each record to
 * logcat instead of the analytics service.
 */
package com.alipay.mobile.common.logging.api.behavor;

import android.util.Log;

public class BehavorLogger {
    private static final String TAG = "Behavor";

    public void event(String eventId, Behavor behavor) {
        Log.i(TAG, "event " + eventId + " " + behavor);
    }

    public void click(Behavor behavor) {
        Log.i(TAG, "click " + behavor);
    }

    public void openPage(Behavor behavor) {
        Log.i(TAG, "openPage " + behavor);
    }
}
