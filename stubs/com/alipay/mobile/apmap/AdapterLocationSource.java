/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): the source of the my-location
 * layer's fixes. The map activates it when its my-location layer is enabled.
 */
package com.alipay.mobile.apmap;

import android.location.Location;

public interface AdapterLocationSource {

    void activate(OnAdapterLocationChangedListener listener);

    void deactivate();

    interface OnAdapterLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
