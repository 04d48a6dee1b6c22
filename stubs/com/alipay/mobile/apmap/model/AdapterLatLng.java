/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): a point on the map.
 */
package com.alipay.mobile.apmap.model;

public class AdapterLatLng {
    private final double latitude;
    private final double longitude;

    public AdapterLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
