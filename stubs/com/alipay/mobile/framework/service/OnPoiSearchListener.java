/*
 * Stand-in for the mPaaS geocode service's POI callback (outside code that can't be had): the found
 * places with result code 0, or none with the failure's code.
 */
package com.alipay.mobile.framework.service;

import com.alipay.mobile.map.model.geocode.PoiItem;

import java.util.List;

public interface OnPoiSearchListener {
    void onPoiSearched(List<PoiItem> poiItems, int resultCode);
}
