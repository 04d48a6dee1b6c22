package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.map.R;

/**
 * Route bar: selects the foot route type, the only one of the three marked.
 */
final class FootRouteClickListener implements View.OnClickListener {
	final MapMainActivity activity;

	FootRouteClickListener(MapMainActivity activity) {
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
