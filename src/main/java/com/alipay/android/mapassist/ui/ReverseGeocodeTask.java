package com.alipay.android.mapassist.ui;

import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.map.model.LatLonPoint;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

import java.util.List;

/**
 * Reverse-geocodes the selected map point off the main thread; when an address comes back, 3001
 * shows it in the header row. No address leaves the header as it is.
 */
final class ReverseGeocodeTask implements Runnable {
	final MapAssistActivity activity;

	ReverseGeocodeTask(MapAssistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The point is read once, so the whole lookup uses one point even if the selection changes
		// meanwhile.
		AdapterLatLng point = activity.currentLatLng;
		List<ReGeocodeResult> results = activity.geocodeService
				.reGeocode(new LatLonPoint(point.getLatitude(), point.getLongitude()));
		// A null or empty answer keeps the earlier results and sends no message.
		if (results != null && !results.isEmpty()) {
			// The results are stored before 3001 is sent, so the handler finds them.
			activity.regeocodeResults = results;
			activity.handler.sendEmptyMessage(3001);
		}
	}
}
