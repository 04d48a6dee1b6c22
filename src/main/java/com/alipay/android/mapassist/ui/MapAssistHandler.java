/*
 * Turns numeric message codes posted to the map-assist screen into changes on that activity,
 * reading and writing its fields directly. It can recentre the map with a marker, show a timeout
 * toast, or close the progress dialog before switching the display mode or reporting a failure.
 */
package com.alipay.android.mapassist.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;

final class MapAssistHandler extends Handler {
	final MapAssistActivity activity;

	MapAssistHandler(MapAssistActivity mapAssistActivity) {
		super();
		this.activity = mapAssistActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1002:
			// The zoom is fixed at 17, and the marker is added only after the camera has moved.
			activity.aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(activity.currentLatLng, 17.0f));
			activity.addMarker();
			break;
		case 2006:
			// The toast appears only when no fix was recorded, so a late timeout message after a
			// location does nothing.
			if (activity.lastLocation == null) {
				activity.toast("定位超时", Toast.LENGTH_SHORT);
			}
			break;
		case 3001:
			activity.setShowMode(3);
			break;
		case 1000:
			activity.dismissProgressDialog();
			activity.setShowMode(activity.searchMode);
			break;
		case 1001:
			activity.dismissProgressDialog();
			activity.toast("网络无法连接", Toast.LENGTH_SHORT);
			break;
		case 1003:
			activity.dismissProgressDialog();
			reportLocateError();
			break;
		}
	}

	// Shows the failure mode that matches the current search mode (1: nearby, 2: keyword).
	private void reportLocateError() {
		// Any other search mode leaves the display unchanged once the dialog has closed.
		if (activity.searchMode == 1) {
			activity.setShowMode(-101);
		} else if (activity.searchMode == 2) {
			activity.setShowMode(-102);
		}
	}
}
