/*
 * Stand-in for the mPaaS framework's Application (the host program): loads the bundle resource
 * packages, builds the application agent named in the manifest meta-data "agents.application" and
 * runs its preInit()/postInit(), starts the bundles' entry points (the upgrade bundle's broadcast
 * receiver and sync channel), keeps track of the top Activity and announces each Activity's resume
 * and destroy as broadcasts within the app, as the framework does.
 */
package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.receiver.UpgradeBroadcastReceiver;
import com.alipay.mobile.android.security.upgrade.sync.UpgradeSyncManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;

public class LauncherApplication extends Application {
    static final String[] BUNDLES = {"launcher", "upgrade"};
    static final String ACTIVITY_RESUME = "com.alipay.mobile.framework.ACTIVITY_RESUME";
    static final String ACTIVITY_DESTROY = "com.alipay.mobile.framework.ACTIVITY_DESTROY";

    @Override
    public void onCreate() {
        super.onCreate();
        loadBundles();
        MicroApplicationContext.topActivity = new WeakReference<>(null);
        registerActivityLifecycleCallbacks(new TopActivityTracker(this));
        try {
            String agentClass = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("agents.application");
            LauncherApplicationAgent agent = (LauncherApplicationAgent) Class.forName(agentClass)
                    .getConstructor(Application.class, Object.class).newInstance(this, null);
            agent.preInit();
            agent.postInit();
            startBundles();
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

    /** The upgrade bundle's entry points: its receiver for the framework's broadcasts, its sync channel. */
    private void startBundles() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alipay.mobile.about.UPDATE_CLIENT");
        filter.addAction("com.alipay.security.login");
        filter.addAction(ACTIVITY_RESUME);
        filter.addAction(ACTIVITY_DESTROY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new UpgradeBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new UpgradeBroadcastReceiver(), filter);
        }
        new UpgradeSyncManager().registUpgradeSync();
    }

    private static class TopActivityTracker implements ActivityLifecycleCallbacks {
        private final Context context;

        TopActivityTracker(Context context) {
            this.context = context;
        }

        private void announce(String action, Activity activity) {
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName())
                    .putExtra("com.alipay.mobile.framework.ACTIVITY_DATA", activity.getClass().getName()));
        }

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
            announce(ACTIVITY_RESUME, activity);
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
            announce(ACTIVITY_DESTROY, activity);
        }
    }
}
