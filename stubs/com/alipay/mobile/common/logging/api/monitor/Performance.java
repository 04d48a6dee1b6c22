/*
 * Stand-in for the mPaaS monitor's performance record (outside code that can't be had): a sub type
 * and two parameters.
 */
package com.alipay.mobile.common.logging.api.monitor;

public class Performance {
    private String subType;
    private String param1;
    private String param2;

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    @Override
    public String toString() {
        return subType + "|" + param1 + "|" + param2;
    }
}
