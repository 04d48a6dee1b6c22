/*
 * Stand-in for the mPaaS log context (outside code that can't be had): client events and
 * flush/upload requests go to logcat (there is no log service to upload to); the user id is kept.
 */
package com.alipay.mobile.common.logging.api;

import android.util.Log;

public class LogContext {
    private static final String TAG = "LogContext";
    private volatile String userId;

    public void flush(boolean sync) {
        Log.i(TAG, "flush sync=" + sync);
    }

    public void uploadAfterSync(String logCategory) {
        Log.i(TAG, "upload " + logCategory);
    }

    public void notifyClientEvent(String event, Object param) {
        Log.i(TAG, "client event " + event + " " + param);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "user id " + userId);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
