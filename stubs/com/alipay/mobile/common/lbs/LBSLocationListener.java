/*
 * Stand-in for the mPaaS LBS location callback (outside code that can't be had).
 */
package com.alipay.mobile.common.lbs;

public interface LBSLocationListener {
    void onLocationUpdate(LBSLocation location);

    void onLocationFailed(int errorCode);
}
