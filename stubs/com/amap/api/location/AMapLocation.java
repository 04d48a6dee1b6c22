/*
 * Stand-in for the AMap location SDK's fix (outside code that can't be had): an Android Location
 * from the device's location service, or a failure with an error code. The stand-in does no
 * reverse geocoding, so a fix carries no address codes.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String locationDetail;
    private final AMapLocationQualityReport qualityReport;

    AMapLocation(Location fix, AMapLocationQualityReport qualityReport) {
        super(fix);
        this.errorCode = 0;
        this.locationDetail = "";
        this.qualityReport = qualityReport;
    }

    AMapLocation(int errorCode, String locationDetail) {
        super("");
        this.errorCode = errorCode;
        this.locationDetail = locationDetail;
        this.qualityReport = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    /** 1 for a GPS fix, 5 for a network (Wi-Fi or cell) fix, 0 for a failure. */
    public int getLocationType() {
        // Every network fix is 5 here; the real SDK types cell fixes 6.
        if (errorCode != 0) {
            return 0;
        }
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }

    public String getAdCode() {
        return null;
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return qualityReport;
    }
}
