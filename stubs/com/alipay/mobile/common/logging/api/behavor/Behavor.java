/*
 * Stand-in for the mPaaS behaviour event (outside code that can't be had): a plain holder of the
 * event's ids and extra parameters.
 */
package com.alipay.mobile.common.logging.api.behavor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Behavor {
    private String behaviourPro;
    private String seedID;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void setBehaviourPro(String behaviourPro) {
        this.behaviourPro = behaviourPro;
    }

    public void setSeedID(String seedID) {
        this.seedID = seedID;
    }

    public void addExtParam(String key, String value) {
        extParams.put(key, value);
    }

    @Override
    public String toString() {
        return "Behavor{behaviourPro=" + behaviourPro + ", seedID=" + seedID + ", extParams=" + extParams + "}";
    }
}
