/*
 * Maps a tapped entry of the navigation app picker back to an app package and asks MapMainActivity
 * to start navigation with it. The entry's name is compared first with the activity's amapName,
 * then with the values of appNameByPackage. A name that matches neither does nothing. The
 * coordinates and marker given at construction pass unchanged to startNaviApp.
 */
package com.alipay.android.mapassist.ui;

import com.alipay.mobile.antui.dialog.AUListDialog;
import com.alipay.mobile.antui.dialog.PopMenuItem;
import com.alipay.mobile.apmap.model.AdapterMarker;

import java.util.ArrayList;
import java.util.Map;

/**
 * The navigation app picker: the tapped app's package (AMap by its name, the others through
 * appNameByPackage) starts the route from the given position to the marker.
 */
final class PopupItemClickListener implements AUListDialog.OnItemClickListener {
	final MapMainActivity activity;
	final ArrayList<PopMenuItem> actions;
	final Double longitude;
	final Double latitude;
	final AdapterMarker marker;

	PopupItemClickListener(MapMainActivity activity, ArrayList<PopMenuItem> actions, Double longitude,
			Double latitude, AdapterMarker marker) {
		this.activity = activity;
		this.actions = actions;
		this.longitude = longitude;
		this.latitude = latitude;
		this.marker = marker;
	}

	@Override
	public final void onItemClick(int index) {
		String name = actions.get(index).getName();
		String pkgName = null;
		if (activity.amapName.equals(name)) {
			pkgName = activity.amapPackage;
		} else if (activity.appNameByPackage != null) {
			// If several packages share the tapped name, the loop does not stop at the first
			// match, so the last match in the map's iteration order wins.
			for (Map.Entry<String, String> entry : activity.appNameByPackage.entrySet()) {
				if (entry.getValue().equals(name)) {
					pkgName = entry.getKey();
				}
			}
		}
		if (pkgName != null) {
			activity.startNaviApp(pkgName, longitude, latitude, marker);
		}
	}
}
