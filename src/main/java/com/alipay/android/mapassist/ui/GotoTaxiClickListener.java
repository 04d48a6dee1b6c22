package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * The info window's taxi button. The screen offers no taxi service, so the tap is only logged (the
 * button stays hidden in the info window's layout).
 */
final class GotoTaxiClickListener implements View.OnClickListener {
	final MapMainActivity activity;
	/**
	 * Kept only so the log line can name the place whose info window holds the button.
	 */
	final AdapterMarker marker;

	GotoTaxiClickListener(MapMainActivity activity, AdapterMarker marker) {
		this.activity = activity;
		this.marker = marker;
	}

	@Override
	public final void onClick(View view) {
		// Logging is the whole effect: no screen opens and nothing on the map changes.
		LoggerFactory.getTraceLogger().info("MapMainActivity", "gototaxi " + marker.getTitle());
	}
}
