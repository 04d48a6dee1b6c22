package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.map.R;

/**
 * Route bar: selects the car route type, the only one of the three marked.
 */
final class CarRouteClickListener implements View.OnClickListener {
	final MapMainActivity activity;

	CarRouteClickListener(MapMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.routeGroup.findViewById(R.id.bus_route).setSelected(false);
		activity.carRouteView.setSelected(false);
		activity.routeGroup.findViewById(R.id.foot_route).setSelected(false);
		// Set after all three are cleared, this view included, so the tapped view ends up the only
		// one marked.
		view.setSelected(true);
	}
}
