/*
 * Handles an asynchronous content response for the embedded map: when a response arrives, its data
 * stream is passed, together with the view and context captured at construction, to a static
 * accessor on H5EmbedMapView.
 */
package com.alipay.mobile.embedview;

import android.content.Context;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.alipay.mobile.nebula.appcenter.api.H5ContentProvider$ResponseListen;

import java.io.InputStream;

class H5EmbedMapView$3 implements H5ContentProvider$ResponseListen {
    View targetView;
    final H5EmbedMapView embedMapView;
    final View view;
    final Context context;

    H5EmbedMapView$3(H5EmbedMapView embedMapView, View view, Context context) {
        this.embedMapView = embedMapView;
        this.view = view;
        this.context = context;
        this.targetView = this.view;
    }

    @Override
    public void onGetResponse(WebResourceResponse webResourceResponse) {
        // A null response is ignored, so the accessor is not called.
        if (webResourceResponse != null) {
            InputStream inputStream = webResourceResponse.getData();
            H5EmbedMapView.access$6900(this.embedMapView, inputStream, this.targetView, this.context);
        }
    }
}
