/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): builds icons.
 */
package com.alipay.mobile.apmap.model;

import android.graphics.Bitmap;

public class AdapterBitmapDescriptorFactory {

    public static AdapterBitmapDescriptor fromResource(int resourceId) {
        return new AdapterBitmapDescriptor(null, resourceId);
    }

    public static AdapterBitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new AdapterBitmapDescriptor(bitmap, 0);
    }
}
