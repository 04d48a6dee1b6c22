/*
 * Stand-in for the mPaaS monitor (outside code that can't be had): there is no power sampling
 * here, so every source is accepted, and each power-consumption record goes to logcat under the
 * tag "MonitorContext".
 */
package com.alipay.mobile.monitor.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.monitor.BatteryID;
import com.alipay.mobile.common.logging.api.monitor.BatteryModel;

public class MonitorFactory {
    private static final MonitorContext MONITOR_CONTEXT = new MonitorContext();

    public static MonitorContext getMonitorContext() {
        return MONITOR_CONTEXT;
    }

    public static class MonitorContext {
        public boolean isPowerConsumeAccept(BatteryID type, String source) {
            return true;
        }

        public void notePowerConsume(BatteryModel model) {
            Log.i("MonitorContext", String.valueOf(model));
        }
    }
}
