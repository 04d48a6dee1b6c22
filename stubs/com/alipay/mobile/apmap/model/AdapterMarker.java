/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): a marker the map keeps, with
 * its position, title, snippet and info window.
 */
package com.alipay.mobile.apmap.model;

import com.alipay.mobile.apmap.AdapterAMap;

public class AdapterMarker {
    private final AdapterAMap map;
    private final AdapterMarkerOptions options;

    public AdapterMarker(AdapterAMap map, AdapterMarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public AdapterLatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
