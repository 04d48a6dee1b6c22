/*
 * Stand-in for the AppMonitor measure values of one commit (analytics, not rebuilt).
 */
package com.alibaba.mtl.appmonitor.model;

import java.util.Map;
import java.util.TreeMap;

public class MeasureValueSet {
    private final Map<String, Double> values = new TreeMap<>();

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }

    public MeasureValueSet setValue(String name, double value) {
        values.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
