/*
 * Stand-in for the mPaaS map adapter (a renderer that can't be had): the camera listener under its
 * compiled name, as code built against the adapter names it.
 */
package com.alipay.mobile.apmap;

public interface AdapterAMap$OnAdapterCameraChangeListener extends AdapterAMapTypes.OnAdapterCameraChangeListener {
}
