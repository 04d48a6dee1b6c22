/*
 * Stand-in for the mPaaS behaviour event (outside code that can't be had): a plain holder of the
 * event's ids and extra parameters.
 */
package com.alipay.mobile.common.logging.api.behavor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Behavor {
    private String behaviourPro;
    private String userCaseID;
    private String seedID;
    private String viewID;
    private String refViewID;
    private String param1;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void setBehaviourPro(String behaviourPro) {
        this.behaviourPro = behaviourPro;
    }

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
        return "Behavor{behaviourPro=" + behaviourPro + ", userCaseID=" + userCaseID + ", seedID=" + seedID
                + ", viewID=" + viewID + ", refViewID=" + refViewID + ", param1=" + param1
                + ", extParams=" + extParams + "}";
    }
}
