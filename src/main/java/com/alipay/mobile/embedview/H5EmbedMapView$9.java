/*
 * Turns map camera movement into region-change events for the web page. Each camera change zeroes
 * two values on the map view through its accessors and, on the first change of a run, sends a
 * "begin" event over the page's bridge. The finish callback sends an "end" event and passes the
 * final zoom and target instead. The regionChanging flag, shared by both callbacks, marks that a
 * run is under way.
 */
package com.alipay.mobile.embedview;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.apmap.AdapterAMap$OnAdapterCameraChangeListener;
import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Utils;

class H5EmbedMapView$9 implements AdapterAMap$OnAdapterCameraChangeListener {
    // true while a region change is in progress, so "begin" is sent only once
    boolean regionChanging;
    final H5EmbedMapView embedMapView;

    H5EmbedMapView$9(H5EmbedMapView this$0) {
        this.embedMapView = this$0;
        this.regionChanging = false;
    }

    @Override
    public void onCameraChange(AdapterCameraPosition adapterCameraPosition) {
        // Zeros are passed while the camera moves; onCameraChangeFinish supplies the real zoom and
        // coordinates once it stops.
        H5EmbedMapView.access$6700(this.embedMapView, 0.0f);
        H5EmbedMapView.access$6600(this.embedMapView, 0.0d, 0.0d);
        H5Page h5Page = (H5Page) this.embedMapView.h5PageRef.get();
        if (h5Page == null) {
            // The flag is set even with no page, so no begin event is sent for the rest of this
            // run.
            this.regionChanging = true;
            return;
        }
        H5Bridge h5Bridge = h5Page.getBridge();
        // When the bridge is missing, the flag is still set below, so begin is skipped for the
        // whole run rather than retried.
        if (!(h5Bridge == null || this.regionChanging)) {
            JSONObject event = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("regionChangedType", "begin");
            data.put("latitude", Double.valueOf(adapterCameraPosition.target.getLatitude()));
            data.put("longitude", Double.valueOf(adapterCameraPosition.target.getLongitude()));
            data.put("scale", Float.valueOf(adapterCameraPosition.zoom));
            data.put("element", H5Utils.getString(H5Utils.parseObject(this.embedMapView.embedParams), "element"));
            event.put("data", data);
            h5Bridge.sendToWeb("nbcomponent.map.bindregionchange", event, null);
        }
        this.regionChanging = true;
    }

    @Override
    public void onCameraChangeFinish(AdapterCameraPosition adapterCameraPosition) {
        // Cleared before the page check, so the next move starts a new run with a begin event even
        // if this end was not delivered.
        this.regionChanging = false;
        H5Page h5Page = (H5Page) this.embedMapView.h5PageRef.get();
        if (h5Page != null) {
            H5Bridge h5Bridge = h5Page.getBridge();
            if (h5Bridge != null) {
                JSONObject event = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("regionChangedType", "end");
                data.put("latitude", Double.valueOf(adapterCameraPosition.target.getLatitude()));
                data.put("longitude", Double.valueOf(adapterCameraPosition.target.getLongitude()));
                data.put("scale", Float.valueOf(adapterCameraPosition.zoom));
                data.put("element", H5Utils.getString(H5Utils.parseObject(this.embedMapView.embedParams), "element"));
                event.put("data", data);
                h5Bridge.sendToWeb("nbcomponent.map.bindregionchange", event, null);
            }
            // Reached only with a live page; without one the values stay at the zeros set during
            // movement.
            H5EmbedMapView.access$6700(this.embedMapView, adapterCameraPosition.zoom);
            H5EmbedMapView.access$6600(this.embedMapView, adapterCameraPosition.target.getLatitude(), adapterCameraPosition.target.getLongitude());
        }
    }
}
