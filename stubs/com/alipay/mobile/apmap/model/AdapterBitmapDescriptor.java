/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): a marker or location icon, a
 * bitmap or a drawable resource.
 */
package com.alipay.mobile.apmap.model;

import android.graphics.Bitmap;

public class AdapterBitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    AdapterBitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
