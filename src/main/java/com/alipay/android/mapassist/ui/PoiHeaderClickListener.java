package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;
import com.alipay.mobile.apmap.model.AdapterLatLng;

/**
 * Tapping the header row selects its point again: the checkmark goes back to the header, off the
 * list, and the map centres on the point the header's tag holds.
 */
final class PoiHeaderClickListener implements View.OnClickListener {
	final MapAssistActivity activity;

	PoiHeaderClickListener(MapAssistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The list rows are unchecked before the header's checkmark shows, so only one mark is on
		// screen.
		activity.poiAdapter.clearSelection();
		activity.selectedPoiTable.getRightImageView().setVisibility(View.VISIBLE);
		AdapterLatLng point = (AdapterLatLng) view.getTag();
		// If the tag is unset, only the checkmark moves; the selection and the map stay where they
		// were.
		if (point != null) {
			activity.currentLatLng = point;
			activity.aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(point, activity.aMap.getCameraPosition().zoom));
		}
	}
}
