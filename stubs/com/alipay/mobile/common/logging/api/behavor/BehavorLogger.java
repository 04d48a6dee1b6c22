/*
 * Stand-in for the mPaaS behaviour logger (outside code that can't be had): writes each event to
 * logcat instead of the analytics service.
 */
package com.alipay.mobile.common.logging.api.behavor;

import android.util.Log;

public class BehavorLogger {
    private static final String TAG = "BehavorLogger";

    public void event(String type, Behavor behavor) {
        Log.i(TAG, type + " " + behavor);
    }

    public void click(Behavor behavor) {
        Log.i(TAG, "click " + behavor);
    }

    public void openPage(Behavor behavor) {
        Log.i(TAG, "openPage " + behavor);
    }
}
