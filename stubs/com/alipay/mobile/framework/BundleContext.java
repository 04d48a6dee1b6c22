/*
 * Stand-in for the mPaaS bundle context (outside code that can't be had). All bundles here share
 * the app's class loader, and their resource packages are loaded into the app's AssetManager at
 * start, so every bundle's classes and resources come from the app.
 */
package com.alipay.mobile.framework;

import android.content.Context;
import android.content.res.Resources;

public class BundleContext {
    private final Context context;

    BundleContext(Context context) {
        this.context = context;
    }

    public ClassLoader findClassLoaderByBundleName(String bundleName) {
        return context.getClassLoader();
    }

    public Resources getResourcesByBundle(String bundleName) {
        return context.getResources();
    }
}
