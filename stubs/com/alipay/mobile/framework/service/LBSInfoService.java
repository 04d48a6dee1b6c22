/*
 * Stand-in for the mPaaS LBS info service interface (outside code that can't be had): the
 * framework service the LBS module implements (LBSInfoServiceImpl).
 */
package com.alipay.mobile.framework.service;

import android.content.Context;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.map.model.WifiItemInfo;
import com.alipay.mobilelbs.common.service.facade.vo.Location;

import java.util.List;

public abstract class LBSInfoService extends ExternalService {

    public interface LBSInfoListener {
        void onLBSInfoChanged(Location location);

        void onGetLBSInfoFailed(int errorCode);
    }

    public abstract void requestLBSInfoUpdates(LBSInfoListener listener);

    public abstract void removeUpdates(LBSInfoListener listener);

    public abstract void requestLBSInfoUpdatesContinuous(LBSInfoListener listener, long minTime, float minDistance);

    public abstract void removeLBSInfoUpdatesContinuous(LBSInfoListener listener);

    public abstract Location getLastKnownLBSInfo();

    public abstract void upLoadLocation();

    public abstract void requestLBSInfoUpdatesEnhanceByIP(LBSInfoListener listener, String appKey);

    public abstract void requestLBSInfoCompensate(Context context, LBSInfoListener listener, int errorCode, String appKey);

    public abstract List<WifiItemInfo> getWifiInfo(int count);

    public abstract void tryToGetLocationByWifi(Context context, String bizType, String appKey,
                                                OnLBSLocationListener lbsLocationListener,
                                                OnReGeocodeListener onReGeocodeListener);
}
