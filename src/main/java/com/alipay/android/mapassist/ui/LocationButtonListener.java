package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;
import com.alipay.mobile.apmap.model.AdapterLatLng;

/**
 * The my-location button: the located point becomes the selection again, as after the first fix;
 * the map centres on it, and its address and the places around it load. Before a fix it does
 * nothing.
 */
final class LocationButtonListener implements View.OnClickListener {
	final MapAssistActivity activity;

	LocationButtonListener(MapAssistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// lastLocation stays null until the first fix, so a tap before then leaves the selection,
		// the header and the map as they are.
		if (activity.lastLocation != null) {
			activity.currentLatLng = new AdapterLatLng(activity.lastLocation.getLatitude(),
					activity.lastLocation.getLongitude());
			// The header's tag is the point a header tap reselects, so it has to follow the new
			// location.
			activity.selectedPoiTable.setTag(activity.currentLatLng);
			activity.aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(activity.currentLatLng,
					activity.aMap.getCameraPosition().zoom));
			// currentLatLng is set before this call because ReverseGeocodeTask reads the point to
			// look up from it.
			activity.startReverseGeocode();
			activity.refreshPoiList();
		}
	}
}
