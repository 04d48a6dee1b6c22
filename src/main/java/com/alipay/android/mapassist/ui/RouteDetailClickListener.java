package com.alipay.android.mapassist.ui;

import android.view.View;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Route bar: the route detail button. The screen holds no route to detail, so the tap is only
 * logged.
 */
final class RouteDetailClickListener implements View.OnClickListener {
	final MapMainActivity activity;

	RouteDetailClickListener(MapMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// This is only a trace line, under the same tag the screen's other listeners log with.
		LoggerFactory.getTraceLogger().info("MapMainActivity", "route detail");
	}
}
