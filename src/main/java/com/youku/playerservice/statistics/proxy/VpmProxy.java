/*
 * Sends the play heartbeat to statistics through UtProxy under a fixed module name and point name.
 */
package com.youku.playerservice.statistics.proxy;

import com.alibaba.mtl.appmonitor.AppMonitor;

import java.util.Map;

/**
 * The player's VPM statistics: the heartbeat goes to the "vpm" module's "playHeartbeat" point.
 */
public class VpmProxy {
    private static final String MODULE = "vpm";
    private static final String HEARTBEAT = "playHeartbeat";

    /**
     * True only when UtProxy reports the app monitor in use and AppMonitor samples the given
     * point; when the first check is false, the sampling check is skipped.
     */
    public static boolean statCheckSampled(String module, String monitorPoint) {
        return UtProxy.isIsUseAppMonitor() && AppMonitor.Stat.checkSampled(module, monitorPoint);
    }

    public static void commitHeartBeatStatistics(Map<String, String> dimensions, Map<String, Double> measures) {
        UtProxy.getInstance().commit(MODULE, HEARTBEAT, dimensions, measures);
    }
}
