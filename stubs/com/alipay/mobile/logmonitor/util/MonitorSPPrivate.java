/*
 * Stand-in for mPaaS log monitor's private preferences (outside code that can't be had): the app's
 * SharedPreferences file "MonitorSPPrivate".
 */
package com.alipay.mobile.logmonitor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MonitorSPPrivate {
    private static final MonitorSPPrivate INSTANCE = new MonitorSPPrivate();

    public static MonitorSPPrivate getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("MonitorSPPrivate", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }
}
