/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): a camera move, to a target
 * (null keeps the current one) at a zoom level.
 */
package com.alipay.mobile.apmap;

import com.alipay.mobile.apmap.model.AdapterLatLng;

public class AdapterCameraUpdate {
    final AdapterLatLng target;
    final float zoom;

    AdapterCameraUpdate(AdapterLatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
