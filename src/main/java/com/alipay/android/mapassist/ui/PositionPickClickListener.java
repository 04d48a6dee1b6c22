/*
 * A click publishes MapAssistActivity's chosen currentLatLng as a local broadcast with "lat" and
 * "lon" extras and then finishes that activity. A click does nothing while no position is chosen,
 * and debuggable builds first show the coordinates in a toast.
 */
package com.alipay.android.mapassist.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.alipay.mobile.common.info.AppInfo;

final class PositionPickClickListener implements View.OnClickListener {
    final MapAssistActivity activity;

    PositionPickClickListener(MapAssistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.currentLatLng != null) {
            if (AppInfo.createInstance(activity).isDebuggable()) {
                activity.toast("选中位置：[" + activity.currentLatLng.getLatitude() + "," + activity.currentLatLng.getLongitude() + "]", Toast.LENGTH_SHORT);
            }
            Intent intent = new Intent("com.alipay.mobile.map.msg.assist.position");
            intent.putExtra("lat", activity.currentLatLng.getLatitude());
            intent.putExtra("lon", activity.currentLatLng.getLongitude());
            // The broadcast goes through LocalBroadcastManager, so only receivers in this app's
            // process get it.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            activity.finish();
        }
    }
}
