/*
 * Stand-in for the mPaaS reverse-geocode callback (outside code that can't be had).
 */
package com.alipay.mobile.framework.service;

import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

public interface OnReGeocodeListener {
    void onReGeocoded(ReGeocodeResult result);
}
