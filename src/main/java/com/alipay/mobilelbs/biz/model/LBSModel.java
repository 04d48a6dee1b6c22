package com.alipay.mobilelbs.biz.model;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

/**
 * A cached fix together with the reverse-geocode result found for it, if any.
 */
public class LBSModel {
    private LBSLocation mLBSLocation;
    private ReGeocodeResult mReGeocodeResult;

    /**
     * Both fields start null and nothing here checks them. The stored fix itself is returned, not
     * a copy.
     */
    public LBSLocation getmLBSLocation() {
        return mLBSLocation;
    }

    public void setmLBSLocation(LBSLocation lbsLocation) {
        this.mLBSLocation = lbsLocation;
    }

    public void setmReGeocodeResult(ReGeocodeResult reGeocodeResult) {
        this.mReGeocodeResult = reGeocodeResult;
    }
}
