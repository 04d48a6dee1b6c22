package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;
import com.alipay.mobile.apmap.model.AdapterLatLng;

/**
 * The my-location button: centres the map on the device's last fix at the current zoom; before a
 * fix it does nothing.
 */
final class MyLocationClickListener implements View.OnClickListener {
	final MapMainActivity activity;

	MyLocationClickListener(MapMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// location is null until a fix arrives, and a tap before then does nothing.
		if (activity.location != null) {
			// Passing the camera's own zoom moves only the centre, so the user's zoom is kept.
			activity.aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(
					new AdapterLatLng(activity.location.getLatitude(), activity.location.getLongitude()),
					activity.aMap.getCameraPosition().zoom));
		}
	}
}
