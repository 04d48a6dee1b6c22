/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): builds camera moves.
 */
package com.alipay.mobile.apmap;

import com.alipay.mobile.apmap.model.AdapterLatLng;

public class AdapterCameraUpdateFactory {

    public static AdapterCameraUpdate newLatLngZoom(AdapterLatLng target, float zoom) {
        return new AdapterCameraUpdate(target, zoom);
    }

    public static AdapterCameraUpdate zoomTo(float zoom) {
        return new AdapterCameraUpdate(null, zoom);
    }
}
