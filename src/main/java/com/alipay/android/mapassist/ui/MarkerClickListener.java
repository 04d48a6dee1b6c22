/*
 * Handles a tap on a marker's view. On the first tap it loads the activity's app list and turns
 * off location updates. It then opens the activity's action popup for this marker from the last
 * known location, passing longitude before latitude.
 */
package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.common.logging.api.LoggerFactory;

final class MarkerClickListener implements View.OnClickListener {
	final MapMainActivity activity;
	final AdapterMarker marker;

	MarkerClickListener(MapMainActivity activity, AdapterMarker marker) {
		this.activity = activity;
		this.marker = marker;
	}

	@Override
	public final void onClick(View view) {
		// The app list is loaded and location updates stopped only on the first tap.
		if (!this.activity.myLocationRequested) {
			this.activity.initAppList();
			this.activity.disableMyLocation();
			this.activity.myLocationRequested = true;
		}
		LoggerFactory.getTraceLogger().info("MapMainActivity", "popupActionDialog(mMyLocation.getLongitude(), mMyLocation.getLatitude(),  marker) badge");
		// With no location yet, no popup opens and the tap is only logged.
		if (this.activity.location != null){
			activity.showPopupActionDialog(this.activity.location.getLongitude(),
					this.activity.location.getLatitude(), marker);			
		}else{
			LoggerFactory.getTraceLogger().info("MapMainActivity", "popupActionDialog(mMyLocation.getLongitude(), mMyLocation.getLatitude(),  marker) badge mMyLocation!=null");
		}
	}
}
