/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): where the camera looks and at
 * which zoom level.
 */
package com.alipay.mobile.apmap.model;

public class AdapterCameraPosition {
    public final AdapterLatLng target;
    public final float zoom;

    public AdapterCameraPosition(AdapterLatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
