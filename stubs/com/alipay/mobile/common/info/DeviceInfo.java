/*
 * Stand-in for the mPaaS DeviceInfo (outside code that can't be had): the device id (utdid), made
 * once at random and kept in the app's shared preferences.
 */
package com.alipay.mobile.common.info;

import android.content.SharedPreferences;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.UUID;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public synchronized String getmDid() {
        SharedPreferences sp = LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("mpaas_device_info", 0);
        String did = sp.getString("utdid", null);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("utdid", did).apply();
        }
        return did;
    }
}
