/*
 * Stand-in for the mPaaS framework's LauncherApplicationAgent (outside code that can't be had):
 * the application-side agent the framework builds at start and calls preInit()/postInit() on.
 */
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

public class LauncherApplicationAgent {
    private static LauncherApplicationAgent instance;
    private final Application application;
    private final MicroApplicationContext microApplicationContext;
    private final BundleContext bundleContext;

    public LauncherApplicationAgent(Application application, Object proxy) {
        this.application = application;
        this.microApplicationContext = new MicroApplicationContext(application);
        this.bundleContext = new BundleContext(application);
        instance = this;
    }

    @SuppressWarnings("unchecked")
    public static <T extends LauncherApplicationAgent> T getInstance() {
        return (T) instance;
    }

    public void preInit() {
    }

    public void postInit() {
    }

    public Context getApplicationContext() {
        return application;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }
}
