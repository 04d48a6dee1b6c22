/*
 * Builds and sends the upgrade flow's behaviour and monitor log records through the mPaaS logger.
 * Each kind has two overloads, one taking a single optional key/value and one taking a whole map.
 * The single-pair form wraps its pair in a map and delegates to the map form.
 */
package com.alipay.mobile.android.security.upgrade.log;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.HashMap;
import java.util.Map;

/**
 * 升级埋点: behaviour and monitor records through the mPaaS logger.
 */
public class LoggerUtils {

    public static void writeUpdateBehaviorLog(UserBehaviorIdEnum type, String seedId, String userCaseId, String viewId,
                                              String key, String value) {
        Map<String, String> ext = new HashMap<String, String>();
        // A null or empty key leaves the map empty and drops the value; a non-empty key with a
        // null value is still put.
        if (key != null && key.length() > 0) {
            ext.put(key, value);
        }
        writeUpdateBehaviorLog(type, seedId, userCaseId, viewId, ext);
    }

    public static void writeUpdateBehaviorLog(UserBehaviorIdEnum type, String seedId, String userCaseId, String viewId,
                                              Map<String, String> ext) {
        Behavor behavor = new Behavor();
        behavor.setSeedID(seedId);
        behavor.setUserCaseID(userCaseId);
        behavor.setViewID(viewId);
        // A null map adds no extra parameters.
        if (ext != null) {
            for (Map.Entry<String, String> entry : ext.entrySet()) {
                behavor.addExtParam(entry.getKey(), entry.getValue());
            }
        }
        // OPENPAGE records a page open; every other type, which is just EVENT, records an event
        // under the seed id.
        if (type == UserBehaviorIdEnum.OPENPAGE) {
            LoggerFactory.getBehavorLogger().openPage(behavor);
        } else {
            LoggerFactory.getBehavorLogger().event(seedId, behavor);
        }
    }

    public static void writeUpdateMonitorLog(String bizType, String subName, String msg, String key, String value) {
        Map<String, String> ext = new HashMap<String, String>();
        if (key != null && key.length() > 0) {
            ext.put(key, value);
        }
        writeUpdateMonitorLog(bizType, subName, msg, ext);
    }

    public static void writeUpdateMonitorLog(String bizType, String subName, String msg, Map<String, String> ext) {
        // Passes the map straight to the monitor logger's key business trace.
        LoggerFactory.getMonitorLogger().keyBizTrace(bizType, subName, msg, ext);
    }
}
