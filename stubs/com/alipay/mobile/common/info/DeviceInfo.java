/*
 * Stand-in for the mPaaS device info (outside code that can't be had): the device id is the
 * system's ANDROID_ID; IMEI and IMSI are not readable by apps since API 29, so they are empty.
 */
package com.alipay.mobile.common.info;

import android.provider.Settings;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getmDid() {
        return Settings.Secure.getString(LauncherApplicationAgent.getInstance().getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getImei() {
        return "";
    }

    public String getImsi() {
        return "";
    }
}
