/*
 * Stand-in for the mPaaS monitor's power-consumption record (outside code that can't be had): the
 * source, its duration and named parameters.
 */
package com.alipay.mobile.common.logging.api.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

public class BatteryModel {
    private final BatteryID type;
    private final long duration;
    private final String bundle;
    private final Map<String, String> params = new LinkedHashMap<>();

    private BatteryModel(BatteryID type, long duration, String bundle) {
        this.type = type;
        this.duration = duration;
        this.bundle = bundle;
    }

    public static BatteryModel obtain(BatteryID type, long duration, String bundle) {
        return new BatteryModel(type, duration, bundle);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return type + "|" + duration + "|" + bundle + "|" + params;
    }
}
