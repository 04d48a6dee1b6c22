/*
 * Stand-in for the mPaaS LBS location service (outside code that can't be had): hands each request
 * on to the LBS module's core through the location manager proxy, with the proxy's defaults for
 * the cache age and the timeout.
 */
package com.alipay.mobile.framework.service;

import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.concurrent.TimeUnit;

public class LBSLocationManagerService {

    public void locationWithRequest(LBSLocationRequest request, OnLBSLocationListener listener) {
        LBSLocationManagerProxy.getInstance().doRequestLocationUpdates(
                LauncherApplicationAgent.getInstance().getApplicationContext(), false, listener,
                TimeUnit.SECONDS.toMillis(30), TimeUnit.SECONDS.toMillis(31), request.isNeedAddress(),
                request.getBizType());
    }
}
