/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): how the my-location layer
 * would be drawn (icon, accuracy circle colours and border width).
 */
package com.alipay.mobile.apmap.model;

public class AdapterMyLocationStyle {
    AdapterBitmapDescriptor icon;
    int strokeColor;
    float strokeWidth;
    int radiusFillColor;

    public AdapterMyLocationStyle myLocationIcon(AdapterBitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public AdapterMyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public AdapterMyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public AdapterMyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }
}
