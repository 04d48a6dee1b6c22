package com.alipay.android.mapassist.ui;

import com.alipay.mobile.framework.service.OnPoiSearchListener;
import com.alipay.mobile.map.model.geocode.PoiItem;

import java.util.List;

/**
 * Hands a POI search's places to MapAssistActivity: 1000 with places, 1003 with none, 1001 when
 * the search failed. The handler shows them by the screen's search mode.
 */
class PoiSearchCallback implements OnPoiSearchListener {
	final MapAssistActivity activity;

	PoiSearchCallback(MapAssistActivity activity) {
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
