/*
 * Stand-in for the AMap location SDK's client options (outside code that can't be had). The
 * stand-in acts on the mode, once-only and the interval; the other options (address, active Wi-Fi
 * scan, mock fixes, sensors, cached-fix lifetime, latest once-fix) are accepted and have no effect
 * on the device's location service.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * Unlike the SDK, whose mode also offers Device_Sensors, this stub has only these two modes.
     */
    public enum AMapLocationMode {
        Battery_Saving, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private long interval = 2000;

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setSensorEnable(boolean sensorEnable) {
    }

    public void setLastLocationLifeCycle(long lifeCycle) {
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    @Override
    public String toString() {
        return "mode=" + locationMode + ",once=" + onceLocation + ",interval=" + interval;
    }
}
