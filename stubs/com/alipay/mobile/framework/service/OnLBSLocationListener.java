/*
 * Stand-in for the mPaaS LBS service callback (outside code that can't be had): the same two
 * callbacks as the core's listener, so the services hand it on as one.
 */
package com.alipay.mobile.framework.service;

import com.alipay.mobile.common.lbs.LBSLocationListener;

public interface OnLBSLocationListener extends LBSLocationListener {
}
