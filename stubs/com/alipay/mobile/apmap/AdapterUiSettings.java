/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): the map's own controls, which
 * this stand-in does not draw; it keeps the switches.
 */
package com.alipay.mobile.apmap;

public class AdapterUiSettings {
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
