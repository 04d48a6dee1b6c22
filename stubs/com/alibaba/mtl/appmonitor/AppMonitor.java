/*
 * Stand-in for the AppMonitor statistics SDK (analytics, not rebuilt): registrations and commits
 * are written to logcat; every monitor point is sampled.
 */
package com.alibaba.mtl.appmonitor;

import android.util.Log;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class AppMonitor {
    static final String TAG = "AppMonitor";

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        Log.i(TAG, "register " + module + "/" + monitorPoint + " measures=" + measures + " dimensions=" + dimensions);
    }

    public static class Stat {

        public static boolean checkSampled(String module, String monitorPoint) {
            return true;
        }

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, MeasureValueSet measures) {
            Log.i(TAG, "commit " + module + "/" + monitorPoint + " dimensions=" + dimensions + " measures=" + measures);
        }
    }
}
