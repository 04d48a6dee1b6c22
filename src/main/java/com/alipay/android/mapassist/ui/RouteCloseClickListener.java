package com.alipay.android.mapassist.ui;

import android.os.Message;
import android.view.View;

/**
 * Closes the route info: 2008 leaves route mode, hiding the route bars and clearing the map.
 */
final class RouteCloseClickListener implements View.OnClickListener {
	final MapMainActivity activity;

	RouteCloseClickListener(MapMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The click only posts 2008; the handler does the leaving on its own turn.
		activity.handler.sendMessage(Message.obtain(activity.handler, 2008));
	}
}
