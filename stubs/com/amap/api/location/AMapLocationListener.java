/*
 * Stand-in for the AMap location SDK's callback (outside code that can't be had).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
