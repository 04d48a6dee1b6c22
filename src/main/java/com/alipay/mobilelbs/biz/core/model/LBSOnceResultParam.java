/*
 * Collects the outcome of a single location request in public fields and turns it into one
 * pipe-separated line, prefixed "once", for the behaviour log. initOnceLocationLog first refreshes
 * the environment info in LocationDiagnostics. It then appends the request fields; the fix's
 * latitude, longitude and accuracy; values taken from the AMap fix; and the wifi, cell, network,
 * permission and background state read from the diagnostics.
 */
package com.alipay.mobilelbs.biz.core.model;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobilelbs.biz.core.util.LocationDiagnostics;
import com.amap.api.location.AMapLocation;

/**
 * The behaviour-log record of one one-shot fix: how it was answered and, from the diagnostics, the
 * device's location environment at that moment.
 */
public class LBSOnceResultParam {
    public String mBizType;
    public String isLocationSuccess;
    public String mLocationMode;
    /**
     * A long here, unlike the String interval of the continuous-session record, so it prints as a
     * plain number.
     */
    public long mLocatingInterval;
    public String mReGeoCodeSuccess;
    public String isH5;
    public String mServiceType;
    public String mReGeoCodeMode;
    public int mReGeoCodeLevel;
    public String mReGeoCodeAdcode;
    public String mErrorCode;
    public LBSLocation mLBSLocation;
    public AMapLocation mAMapLocation;

    public String initOnceLocationLog() {
        // Called before the string is built, so the environment values read below come after this
        // refresh.
        LocationDiagnostics.updateEnvironmentInfo();
        // Null String fields print as "null". Only a null mLBSLocation is handled on its own and
        // gives an empty location part, for example "|location=|" instead of
        // "|location=30.1,120.2,15.0|" (accuracy is a float, so it prints with ".0").
        return "once|bizType=" + mBizType + "|success=" + isLocationSuccess + "|errorCode=" + mErrorCode
                + "|mode=" + mLocationMode + "|interval=" + mLocatingInterval + "|h5=" + isH5
                + "|serviceType=" + mServiceType + "|reGeoCode=" + mReGeoCodeSuccess + "," + mReGeoCodeMode
                + "," + mReGeoCodeLevel + "," + mReGeoCodeAdcode
                + "|location=" + (mLBSLocation == null ? "" : mLBSLocation.getLatitude() + ","
                + mLBSLocation.getLongitude() + "," + mLBSLocation.getAccuracy())
                + "|locationType=" + LocationDiagnostics.getLocationType(mAMapLocation)
                + "|gpsStatus=" + LocationDiagnostics.getGpsStatus(mAMapLocation)
                + "|detail=" + LocationDiagnostics.getLocationDetailCode(mAMapLocation)
                + "|wifi=" + LocationDiagnostics.getSsid() + "," + LocationDiagnostics.getBssid() + ","
                + LocationDiagnostics.getRssi() + "|cell=" + LocationDiagnostics.getCellState()
                + "|qos=" + LocationDiagnostics.getQosLevel2() + "|net=" + LocationDiagnostics.getNetworkType()
                + "|mcc=" + LocationDiagnostics.getMcc() + "|permission=" + LocationDiagnostics.hasLocationPermission()
                + "|background=" + LocationDiagnostics.isAppInBackground()
                + "|sdk=" + LocationDiagnostics.getLbsSdkVersion();
    }
}
