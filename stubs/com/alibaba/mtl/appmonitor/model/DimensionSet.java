/*
 * Stand-in for the AppMonitor dimension names of a monitor point (analytics, not rebuilt).
 */
package com.alibaba.mtl.appmonitor.model;

import java.util.Set;
import java.util.TreeSet;

public class DimensionSet {
    private final Set<String> names;

    private DimensionSet(Set<String> names) {
        this.names = names;
    }

    public static DimensionSet create(Set<String> names) {
        return new DimensionSet(new TreeSet<>(names));
    }

    @Override
    public String toString() {
        return names.toString();
    }
}
