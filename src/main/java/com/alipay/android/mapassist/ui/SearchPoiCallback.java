package com.alipay.android.mapassist.ui;

import com.alipay.mobile.framework.service.OnPoiSearchListener;
import com.alipay.mobile.map.model.geocode.PoiItem;

import java.util.List;

/**
 * Hands MapMainActivity's POI search to its handler: 1000 with places, 1003 with none, 1001 when
 * the search failed.
 */
final class SearchPoiCallback implements OnPoiSearchListener {
	final MapMainActivity activity;

	SearchPoiCallback(MapMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPoiSearched(List<PoiItem> poiItems, int resultCode) {
		// Any nonzero code counts as failure; poiItems is not read in that case, so it may be
		// null.
		if (resultCode != 0) {
			activity.handler.sendEmptyMessage(1001);
		} else if (poiItems.isEmpty()) {
			activity.handler.sendEmptyMessage(1003);
		} else {
			// The list is stored before the message is sent, so the handler finds it when 1000
			// arrives.
			activity.poiItems = poiItems;
			activity.handler.sendEmptyMessage(1000);
		}
	}
}
