package com.alipay.android.mapassist.ui;

import android.graphics.Bitmap;

import com.alipay.mobile.apmap.AdapterAMap;
import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;
import com.alipay.mobile.apmap.model.AdapterBitmapDescriptorFactory;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.apmap.model.AdapterMarkerOptions;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.map.model.LatLonPoint;
import com.alipay.mobile.map.model.LatLonPointEx;
import com.alipay.mobile.map.model.geocode.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers MapMainActivity puts on the map: one a found place, or one given point, with the
 * camera brought to them.
 */
final class PoiOverlay {
	private final AdapterAMap aMap;
	/**
	 * These are every marker this overlay added, so removeFromMap can take them all off the map.
	 */
	private final List<AdapterMarker> markers = new ArrayList<AdapterMarker>();
	private boolean cityCurrent = false;

	PoiOverlay(AdapterAMap aMap) {
		this.aMap = aMap;
	}

	/** Whether the places are in the city the device is in; then the camera takes in the device too. */
	final void setCityCurrent(boolean cityCurrent) {
		this.cityCurrent = cityCurrent;
	}

	final void removeFromMap() {
		for (AdapterMarker marker : markers) {
			marker.remove();
		}
		// Clearing the list means a second removal does nothing and later markers start a fresh
		// set.
		markers.clear();
	}

	/**
	 * A marker a place, titled with its name and its address as snippet; the camera centres on the
	 * places (and the device's location when they are in its city) at a zoom that takes them in.
	 */
	final void addPoiMarkers(Bitmap icon, List<PoiItem> poiItems, LBSLocation location) {
		// The bounds start inverted, so the first point replaces each of them.
		double south = 90, north = -90, west = 180, east = -180;
		for (PoiItem poi : poiItems) {
			LatLonPoint point = poi.getLatLonPoint();
			addMarker(new AdapterMarkerOptions().position(new AdapterLatLng(point.getLatitude(), point.getLongitude()))
					.title(poi.getTitle()).snippet(poi.getSnippet()).icon(AdapterBitmapDescriptorFactory.fromBitmap(icon)));
			south = Math.min(south, point.getLatitude());
			north = Math.max(north, point.getLatitude());
			west = Math.min(west, point.getLongitude());
			east = Math.max(east, point.getLongitude());
		}
		// The device's point only widens the bounds; it gets no marker.
		if (cityCurrent && location != null) {
			south = Math.min(south, location.getLatitude());
			north = Math.max(north, location.getLatitude());
			west = Math.min(west, location.getLongitude());
			east = Math.max(east, location.getLongitude());
		}
		if (!markers.isEmpty()) {
			// Each zoom level halves the degrees the view spans; 17 is the closest the screen uses.
			double span = Math.max(north - south, east - west);
			// Example: a span of 0.01° gives 360/0.01 = 36000, log2 ≈ 15.1, zoom 15. A span of
			// 0.001° gives ≈ 18.5, which is capped at 17. A span of 0 (one place) goes straight to
			// 17.
			float zoom = span <= 0 ? 17f : (float) Math.min(17, Math.floor(Math.log(360 / span) / Math.log(2)));
			// The camera centres on the middle of the bounding box, not on any one marker.
			aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(
					new AdapterLatLng((south + north) / 2, (west + east) / 2), zoom));
		}
	}

	final void addPointMarker(Bitmap icon, LatLonPoint point, int zoom) {
		AdapterLatLng position = new AdapterLatLng(point.getLatitude(), point.getLongitude());
		addMarker(new AdapterMarkerOptions().position(position).icon(AdapterBitmapDescriptorFactory.fromBitmap(icon)));
		// The zoom is the caller's; here no bounds are taken into account.
		aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(position, zoom));
	}

	/** Like addPointMarker, with the point's title, snippet and icon; its info window opens when asked. */
	final void addPointMarkerEx(LatLonPointEx point, int zoom, boolean showInfoWindow) {
		AdapterLatLng position = new AdapterLatLng(point.getLatitude(), point.getLongitude());
		AdapterMarker marker = addMarker(new AdapterMarkerOptions().position(position).title(point.getTitle())
				.snippet(point.getSnippet()).icon(AdapterBitmapDescriptorFactory.fromBitmap(point.getIcon())));
		aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(position, zoom));
		if (showInfoWindow) {
			// The window opens on the marker this call just added, after the camera has moved.
			marker.showInfoWindow();
		}
	}

	/**
	 * Every marker goes through here, so removeFromMap finds all of them.
	 */
	private AdapterMarker addMarker(AdapterMarkerOptions options) {
		AdapterMarker marker = aMap.addMarker(options);
		markers.add(marker);
		return marker;
	}
}
