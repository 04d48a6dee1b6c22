/*
 * Stand-in for the mPaaS config service (outside code that can't be had): the switches it serves
 * are pushed by the mPaaS console, and none is pushed here, so every key is unset (null) and the
 * callers keep their defaults.
 */
package com.alipay.mobile.base.config;

import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;

public class ConfigService extends ExternalService {

    public String getConfig(String key) {
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }
}
