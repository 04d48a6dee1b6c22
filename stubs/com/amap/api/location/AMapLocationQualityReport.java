/*
 * Stand-in for the AMap location SDK's quality report (outside code that can't be had): the GPS
 * state when the fix was delivered, 0 when the GPS provider is on and 2 when it is off.
 */
package com.amap.api.location;

public class AMapLocationQualityReport {
    private final int gpsStatus;

    AMapLocationQualityReport(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public int getGPSStatus() {
        return gpsStatus;
    }
}
