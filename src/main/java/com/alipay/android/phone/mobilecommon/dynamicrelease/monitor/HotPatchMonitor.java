/*
 * Records one hot-patch event: it sends a behavior log with type as the seed ID, phase as the user
 * case ID and id as the first parameter, then writes the same three values to the trace log.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.monitor;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

// 记录热补丁相关的行为日志
public final class HotPatchMonitor {
    public static void record(String type, String phase, long id){
        Behavor behavor = new Behavor();
        behavor.setBehaviourPro("dynamicReleaseMonitor");
        behavor.setSeedID(type);
        behavor.setUserCaseID(phase);
        behavor.setParam1(String.valueOf(id));
        LoggerFactory.getBehavorLogger().event(null, behavor);
        LoggerFactory.getTraceLogger().info("HotPatchMonitor","record type:" + type + " phase:" + phase + " id:" + id);
    }
}
