package com.alipay.android.mapassist.ui;

/**
 * The nearby search's callback; it answers like the keyword search's.
 */
final class NearbySearchCallback extends PoiSearchCallback {

	/**
	 * It adds nothing, so nearby and keyword results reach the handler as the same messages.
	 */
	NearbySearchCallback(MapAssistActivity activity) {
		super(activity);
	}
}
