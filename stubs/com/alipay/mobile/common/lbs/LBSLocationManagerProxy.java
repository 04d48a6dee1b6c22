/*
 * Stand-in for the mPaaS LBS location manager proxy (outside code that can't be had): hands every
 * call on to the LBS module's core, LBSLocationCoreImpl, as the framework's proxy does.
 */
package com.alipay.mobile.common.lbs;

import android.content.Context;

import com.alipay.mobilelbs.biz.impl.LBSLocationCoreImpl;

import java.util.concurrent.TimeUnit;

public class LBSLocationManagerProxy {
    private static final LBSLocationManagerProxy INSTANCE = new LBSLocationManagerProxy();

    public static LBSLocationManagerProxy getInstance() {
        return INSTANCE;
    }

    /** One-shot fix: a cached fix up to cacheTime ms old answers at once, else the core waits up to timeout ms. */
    public void doRequestLocationUpdates(Context context, boolean gpsEnable, LBSLocationListener listener,
                                         long cacheTime, long timeout, boolean needAddress, String bizType) {
        LBSLocationCoreImpl.getInstance().requestLocation(context, listener, gpsEnable, cacheTime, timeout,
                needAddress, bizType, false, "F", false);
    }

    /** One-shot fix with defaults: network only, a cached fix up to 30 s old, 31 s to wait, no address. */
    public void requestLocationUpdates(Context context, LBSLocationListener listener) {
        doRequestLocationUpdates(context, false, listener, TimeUnit.SECONDS.toMillis(30),
                TimeUnit.SECONDS.toMillis(31), false, null);
    }

    /** Continuous updates every minTime ms; the core has no distance filter, so minDistance is not used. */
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance,
                                                 LBSLocationListener listener, String bizType) {
        LBSLocationCoreImpl.getInstance().requestLocationUpdatesContinuous(context, gpsEnable, minTime, listener, bizType);
    }

    public void removeUpdatesContinuous(Context context, LBSLocationListener listener) {
        LBSLocationCoreImpl.getInstance().removeUpdatesContinuous(listener);
    }

    public LBSLocation getLastKnownLocation(Context context) {
        return LBSLocationCoreImpl.getInstance().getLastKnownLocation(context);
    }
}
