/*
 * Stand-in for the mPaaS framework's Application (the host program): loads the bundle resource
 * packages, builds the application agent named in the manifest meta-data "agents.application" and
 * runs its preInit()/postInit(), and keeps track of the top Activity.
 */
package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;

public class LauncherApplication extends Application {
    static final String[] BUNDLES = {"launcher", "upgrade"};

    @Override
    public void onCreate() {
        super.onCreate();
        loadBundles();
        MicroApplicationContext.topActivity = new WeakReference<>(null);
        registerActivityLifecycleCallbacks(new TopActivityTracker());
        try {
            String agentClass = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("agents.application");
            LauncherApplicationAgent agent = (LauncherApplicationAgent) Class.forName(agentClass)
                    .getConstructor(Application.class, Object.class).newInstance(this, null);
            agent.preInit();
            agent.postInit();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("application agent", e);
        }
    }

    /** Adds each bundle's resource package to the application's AssetManager, as the framework does. */
    private void loadBundles() {
        try {
            AssetManager assets = getAssets();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            for (String bundle : BUNDLES) {
                URL url = getClass().getClassLoader().getResource("bundles/" + bundle + ".ap_");
                if (url != null) {
                    addAssetPath.invoke(assets, new java.io.File(url.toURI()).getPath());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bundle resources", e);
        }
    }

    private static class TopActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MicroApplicationContext.topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MicroApplicationContext.topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (MicroApplicationContext.topActivity.get() == activity) {
                MicroApplicationContext.topActivity = new WeakReference<>(null);
            }
        }
    }
}
