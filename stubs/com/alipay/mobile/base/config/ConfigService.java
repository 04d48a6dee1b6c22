/*
 * Stand-in for the mPaaS config service (outside code that can't be had): the switches the mPaaS
 * console would push, read from the setting "config.KEY" (application meta-data, overridden by the
 * system property of the same name). None is set here, so every key is unset (null) and the
 * callers keep their defaults unless a run sets one.
 */
package com.alipay.mobile.base.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;

public class ConfigService extends ExternalService {

    public String getConfig(String key) {
        String value = System.getProperty("config." + key);
        if (value != null) {
            return value;
        }
        Context context = getMicroApplicationContext().getApplicationContext();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("config." + key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }
}
