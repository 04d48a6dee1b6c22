/*
 * Stand-in for the mPaaS framework's MicroApplicationContext (outside code that can't be had): the
 * service registry (each service is created on first lookup; an ExternalService gets onCreate
 * before its first use), the top Activity, and toasts and a progress dialog posted to the main
 * thread.
 */
package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MicroApplicationContext {
    /** Interface name to implementation class name, as the bundles' metadata declares them. */
    static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("com.alipay.mobile.framework.service.common.RpcService",
                "com.alipay.mobile.framework.service.common.RpcService");
        SERVICES.put("com.alipay.mobile.h5container.service.H5Service",
                "com.alipay.mobile.h5container.service.H5Service");
        SERVICES.put("com.alipay.mobile.framework.service.common.TaskScheduleService",
                "com.alipay.mobile.framework.service.common.TaskScheduleService");
        SERVICES.put("com.alipay.multimedia.sound.APSoundEffectService",
                "com.alipay.multimedia.sound.APSoundEffectService");
        SERVICES.put("com.alipay.mobile.base.config.ConfigService", "com.alipay.mobile.base.config.ConfigService");
        SERVICES.put("com.alipay.mobile.framework.service.LBSInfoService",
                "com.alipay.mobilelbs.biz.impl.LBSInfoServiceImpl");
        SERVICES.put("com.alipay.mobile.framework.service.GeocodeService", "com.alipay.mobile.framework.service.GeocodeService");
        SERVICES.put("com.alipay.mobile.framework.service.LBSLocationManagerService",
                "com.alipay.mobile.framework.service.LBSLocationManagerService");
    }

    static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private final Context context;
    private final Map<String, Object> services = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    MicroApplicationContext(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return context;
    }

    public synchronized Object findServiceByInterface(String interfaceName) {
        Object service = services.get(interfaceName);
        if (service == null && SERVICES.containsKey(interfaceName)) {
            try {
                service = Class.forName(SERVICES.get(interfaceName)).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(interfaceName, e);
            }
            services.put(interfaceName, service);
            if (service instanceof ExternalService) {
                ((ExternalService) service).create();
            }
        }
        return service;
    }

    public <T> T getExtServiceByInterface(String interfaceName) {
        @SuppressWarnings("unchecked")
        T service = (T) findServiceByInterface(interfaceName);
        return service;
    }

    /** Registers a service instance under its interface name (tests and hosts hand theirs in). */
    public synchronized void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    public WeakReference<Activity> getTopActivity() {
        return topActivity;
    }

    /** The top micro application; this host runs none. */
    public MicroApplication getTopApplication() {
        return null;
    }

    /** Starts an Activity from the top Activity, else from the application context. */
    public void startActivity(MicroApplication app, Intent intent) {
        Activity activity = topActivity.get();
        (activity != null ? activity : context).startActivity(intent);
    }

    public void Toast(final String msg, final int period) {
        mainHandler.post(() -> Toast.makeText(context, msg, period).show());
    }

    public void showProgressDialog(final String msg) {
        mainHandler.post(() -> {
            Activity activity = topActivity.get();
            if (activity != null && progressDialog == null) {
                progressDialog = ProgressDialog.show(activity, null, msg, true, false);
            }
        });
    }

    public void dismissProgressDialog() {
        mainHandler.post(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }
}
