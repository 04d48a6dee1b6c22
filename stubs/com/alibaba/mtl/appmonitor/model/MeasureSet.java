/*
 * Stand-in for the AppMonitor measure names of a monitor point (analytics, not rebuilt).
 */
package com.alibaba.mtl.appmonitor.model;

import java.util.Set;
import java.util.TreeSet;

public class MeasureSet {
    private final Set<String> names;

    private MeasureSet(Set<String> names) {
        this.names = names;
    }

    public static MeasureSet create(Set<String> names) {
        return new MeasureSet(new TreeSet<>(names));
    }

    @Override
    public String toString() {
        return names.toString();
    }
}
