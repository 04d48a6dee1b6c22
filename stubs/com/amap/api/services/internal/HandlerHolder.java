/*
 * Stand-in for the AMap search SDK's result handler (outside code that can't be had): on the main
 * thread it hands a walk route result (message 102, the listener in obj, "result" and "errorCode"
 * in the data) to its listener.
 */
package com.amap.api.services.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.route.RouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;

final class HandlerHolder {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 102 && message.obj != null) {
                ((RouteSearchListener) message.obj).onWalkRouteSearched(
                        (WalkRouteResult) message.getData().getParcelable("result"), message.getData().getInt("errorCode"));
            }
        }
    };

    static Handler getHandler() {
        return HANDLER;
    }
}
