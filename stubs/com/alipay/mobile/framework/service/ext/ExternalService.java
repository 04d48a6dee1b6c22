/*
 * Stand-in for the mPaaS framework's ExternalService (outside code that can't be had): the base of
 * the services the framework's registry creates; onCreate runs once before first use.
 */
package com.alipay.mobile.framework.service.ext;

import android.os.Bundle;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

public abstract class ExternalService {

    protected abstract void onCreate(Bundle bundle);

    protected abstract void onDestroy(Bundle bundle);

    public MicroApplicationContext getMicroApplicationContext() {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    }

    /** Called by the registry: runs onCreate once. */
    public final void create() {
        onCreate(null);
    }
}
