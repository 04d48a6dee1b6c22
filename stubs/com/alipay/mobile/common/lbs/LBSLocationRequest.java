/*
 * Stand-in for the mPaaS LBS location request (outside code that can't be had): the business type
 * and whether an address is wanted, at which reverse-geocode level.
 */
package com.alipay.mobile.common.lbs;

public class LBSLocationRequest {
    private String bizType;
    private boolean needAddress;
    private int reGeoLevel;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setReGeoLevel(int reGeoLevel) {
        this.reGeoLevel = reGeoLevel;
    }
}
