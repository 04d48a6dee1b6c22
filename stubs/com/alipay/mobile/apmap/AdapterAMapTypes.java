/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): the map's camera listener type.
 * It is declared here and inherited by AdapterAMap, so callers name it AdapterAMap.
 * OnAdapterCameraChangeListener while the compiled name AdapterAMap$OnAdapterCameraChangeListener
 * stays free for the top-level type of that name.
 */
package com.alipay.mobile.apmap;

import com.alipay.mobile.apmap.model.AdapterCameraPosition;

public interface AdapterAMapTypes {

    interface OnAdapterCameraChangeListener {
        void onCameraChange(AdapterCameraPosition position);

        void onCameraChangeFinish(AdapterCameraPosition position);
    }
}
