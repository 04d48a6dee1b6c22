package com.alipay.mobilelbs.biz.core.model;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.amap.api.location.AMapLocation;

/**
 * A location listener that takes whole results (the fix, the AMap fix behind it and the error
 * code) and carries a tag naming its source for the power and behaviour logs. Plain
 * onLocationUpdate/onLocationFailed calls are wrapped into results, so both kinds of caller reach
 * it the same way.
 */
public abstract class DiagnosableListener implements LBSLocationListener {
    private final String diagnoseInfo;

    public DiagnosableListener(String diagnoseInfo) {
        this.diagnoseInfo = diagnoseInfo;
    }

    public String getDiagnoseInfo() {
        return diagnoseInfo;
    }

    public abstract void onLocationResult(LocationResult result);

    public abstract void onLocationFailure(LocationResult result);

    @Override
    public void onLocationUpdate(LBSLocation location) {
        // The wrapped result carries only the fix: aMapLocation is null and errorCode is 0.
        LocationResult result = new LocationResult();
        result.location = location;
        onLocationResult(result);
    }

    @Override
    public void onLocationFailed(int errorCode) {
        // The wrapped result carries only the code: the fix and aMapLocation are null.
        LocationResult result = new LocationResult();
        result.errorCode = errorCode;
        onLocationFailure(result);
    }

    /**
     * The listener must not be null. A plain listener gets only the fix; aMapLocation and
     * errorCode are dropped.
     */
    public static void notifySuccess(LBSLocationListener listener, LocationResult result) {
        if (listener instanceof DiagnosableListener) {
            ((DiagnosableListener) listener).onLocationResult(result);
        } else {
            listener.onLocationUpdate(result.location);
        }
    }

    /**
     * The listener must not be null. A plain listener gets only the error code.
     */
    public static void notifyFailure(LBSLocationListener listener, LocationResult result) {
        if (listener instanceof DiagnosableListener) {
            ((DiagnosableListener) listener).onLocationFailure(result);
        } else {
            listener.onLocationFailed(result.errorCode);
        }
    }

    /**
     * A mutable holder that is filled field by field; unset fields stay null or 0.
     */
    public static class LocationResult {
        public LBSLocation location;
        public AMapLocation aMapLocation;
        public int errorCode;
    }
}
