/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): what a new marker shows.
 */
package com.alipay.mobile.apmap.model;

public class AdapterMarkerOptions {
    AdapterLatLng position;
    String title;
    String snippet;
    AdapterBitmapDescriptor icon;

    public AdapterMarkerOptions position(AdapterLatLng position) {
        this.position = position;
        return this;
    }

    public AdapterMarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public AdapterMarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public AdapterMarkerOptions icon(AdapterBitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
