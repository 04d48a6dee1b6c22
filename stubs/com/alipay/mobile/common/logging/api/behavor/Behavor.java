/*
 * Stand-in for the mPaaS behaviour record (outside code that can't be had): the fields of one
 * user-behaviour log entry.
 */
package com.alipay.mobile.common.logging.api.behavor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Behavor {
    private String userCaseID;
    private String seedID;
    private String viewID;
    private String refViewID;
    private String param1;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void setUserCaseID(String userCaseID) {
        this.userCaseID = userCaseID;
    }

    public void setSeedID(String seedID) {
        this.seedID = seedID;
    }

    public void setViewID(String viewID) {
        this.viewID = viewID;
    }

    public void setRefViewID(String refViewID) {
        this.refViewID = refViewID;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void addExtParam(String key, String value) {
        extParams.put(key, value);
    }

    @Override
    public String toString() {
        return "userCase=" + userCaseID + " seed=" + seedID + " view=" + viewID + " refView=" + refViewID
                + " param1=" + param1 + " ext=" + extParams;
    }
}
