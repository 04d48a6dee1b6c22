/*
 * Routes statistics either to the UT and AppMonitor SDKs, when their classes are found at
 * class-load time, or otherwise to an injected UtEventSender. sendCustomEvent, register and commit
 * each check the SDK flag first and fall back to the sender only when the SDK is absent; with
 * neither available, the call does nothing. On the fallback path, the identity fields stored by
 * init (ccode, app id and version, client IP, utdid) are written into the caller's map or set
 * before it is handed on. Those fields start as defaults, so init should run before fallback
 * sends.
 */
package com.youku.playerservice.statistics.proxy;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTTeamWork;
import com.youku.upsplayer.util.UtHelperProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UtProxy {
    private static final int CUSTOM_EVENT_ID = 19999;
    private static boolean sIsUseAppMonitor = false;
    private static boolean sIsUseUt = false;
    /**
     * Fallback sink, set by init; UtEventForwarder also reads it on every forwarded call.
     */
    UtEventSender mUtEventSender;
    private String mAppId = "";
    private String mAppVersion = "";
    private String mCcode = "";
    private String mClientIp = "127.0.0.1";
    private String mUtdid = "VKSObXAfTVQDAEb5aMBUVHxC";
    public static final String APPKEY_YOUKU = "YOUR_APP_KEY";

    public interface UtEventSender {
        void register(Set<String> dimensionKeySet, Set<String> measureKeySet);

        void commit(Map<String, String> dimensions, Map<String, Double> measures);

        void sendEvent(Map<String, String> properties);
    }

    static {
        // Probes for each SDK class once. These private flags are not changed anywhere else, so
        // they decide which path every later send, register and commit takes.
        try {
            Class.forName("com.ut.mini.UTHitBuilders");
            sIsUseUt = true;
        } catch (ClassNotFoundException e) {
            sIsUseUt = false;
        }

        try {
            Class.forName("com.alibaba.mtl.appmonitor.AppMonitor");
            sIsUseAppMonitor = true;
        } catch (ClassNotFoundException e) {
            sIsUseAppMonitor = false;
        }
    }

    UtProxy() {
    }

    public static UtProxy getInstance() {
        return UtInstanceHolder.INSTANCE;
    }

    public static void ut3init(Application context) {
    }

    public static boolean isIsUseAppMonitor() {
        return sIsUseAppMonitor;
    }

    /**
     * Does nothing when the UT SDK is absent; otherwise it registers the application with
     * UTAnalytics, supplying the app key through a UtAppKeyCallback.
     */
    public static void utInit(Application context, String appkey) {
        if (sIsUseUt) {
            UTAnalytics.getInstance().setAppApplicationInstance(context, new UtAppKeyCallback(appkey));
        }
    }

    public static void utTestInit() {
        if (sIsUseUt) {
            Map<String, String> mp = new HashMap<>();
            mp.put("debug_api_url", "http://debug-upload.example/online/UploadRecords.do"); //debug request url
            mp.put("debug_key", APPKEY_YOUKU);  //debug client key
            UTTeamWork.getInstance().turnOnRealTimeDebug(mp);
        }
    }

    /**
     * Stores the identity fields used on the fallback path. An empty or null clientIp or utdid
     * keeps the current value, while ccode, appId and appVersion are stored as given, even when
     * null.
     */
    public void init(String ccode, String appId, String appVersion, String clientIp, String utdid, UtEventSender sender) {
        mCcode = ccode;
        mAppId = appId;
        mAppVersion = appVersion;
        if (!TextUtils.isEmpty(clientIp)) {
            mClientIp = clientIp;
        }
        if (!TextUtils.isEmpty(utdid)) {
            mUtdid = utdid;
        }
        mUtEventSender = sender;
        if (mUtEventSender != null) {
            // UtHelperProxy receives a forwarder to this object rather than the sender itself. It
            // also gets the raw clientIp and utdid arguments, even when they were empty and the
            // stored values were kept.
            UtHelperProxy.getInstance().init(ccode, appId, appVersion, clientIp, utdid, new UtEventForwarder(this));
        }
    }

    public String getUtdid() {
        return mUtdid;
    }

    public String getClientIp() {
        return mClientIp;
    }

    /**
     * Without the UT SDK, properties is filled in place, so it must be a mutable map. The fallback
     * event carries id 19999 and the duration as arg3; for example, a duration of 1500 becomes
     * "1500".
     */
    public void sendCustomEvent(String appkey, String pageName, String eventName,
                                String arg2, long duration, Map<String, String> properties) {
        if (sIsUseUt) {
            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventName);
            builder.setEventPage(pageName);
            builder.setDurationOnEvent(duration);
            builder.setProperties(properties);
            // A null appkey sends on the default tracker; any other key selects that key's
            // tracker.
            if (appkey == null) {
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            }
            else {
                UTAnalytics.getInstance().getTrackerByAppkey(appkey).send(builder.build());
            }
        }
        else if (mUtEventSender != null) {
            properties.put("ccode", mCcode);
            properties.put("app_id", mAppId);
            properties.put("app_version", mAppVersion);
            properties.put("client_ip", mClientIp);
            properties.put("utdid", mUtdid);
            properties.put("app_key", appkey);
            properties.put("page_name", pageName);
            properties.put("event_id", String.valueOf(CUSTOM_EVENT_ID));
            properties.put("event_name", eventName);
            properties.put("arg2", arg2);
            properties.put("arg3", String.valueOf(duration));
            mUtEventSender.sendEvent(properties);
        }
    }

    /**
     * When AppMonitor is absent, ten identity and bookkeeping keys are added to the caller's
     * dimensionKeySet, which must be mutable. This matches the extra dimensions that the fallback
     * commit writes.
     */
    public void register(String module, String monitorPoint, Set<String> dimensionKeySet, Set<String> measureKeySet) {
        if (sIsUseAppMonitor) {
            AppMonitor.register(module, monitorPoint, MeasureSet.create(measureKeySet), DimensionSet.create(dimensionKeySet));
        }
        else if (mUtEventSender != null) {
            dimensionKeySet.add("ccode");
            dimensionKeySet.add("page");
            dimensionKeySet.add("monitor_point");
            dimensionKeySet.add("event_id");
            dimensionKeySet.add("app_id");
            dimensionKeySet.add("app_version");
            dimensionKeySet.add("client_ip");
            dimensionKeySet.add("utdid");
            dimensionKeySet.add("count");
            dimensionKeySet.add("noise");
            mUtEventSender.register(dimensionKeySet, measureKeySet);
        }
    }

    /**
     * On the AppMonitor path, null dimensions give an empty value set, and null or empty measures
     * commit with no measure set. On the fallback path, the event is tagged with id 65503, count
     * "1" and noise "0", written into the caller's dimensions map.
     */
    public void commit(String module, String monitorPoint, Map<String, String> dimensions, Map<String, Double> measures) {
        if (sIsUseAppMonitor) {
            DimensionValueSet dvs = DimensionValueSet.create();
            if (dimensions != null) {
                dvs.setMap(dimensions);
            }
            MeasureValueSet mvs = null;
            if (measures != null && measures.size() > 0) {
                mvs = MeasureValueSet.create();
                for (String key : measures.keySet()) {
                    // Each value is unboxed, so every key must map to a non-null Double.
                    mvs.setValue(key, measures.get(key).doubleValue());
                }
            }
            AppMonitor.Stat.commit(module, monitorPoint, dvs, mvs);
        }
        else if (mUtEventSender != null) {
            dimensions.put("page", module);
            dimensions.put("monitor_point", monitorPoint);
            dimensions.put("event_id", "65503");
            dimensions.put("ccode", mCcode);
            dimensions.put("app_id", mAppId);
            dimensions.put("app_version", mAppVersion);
            dimensions.put("client_ip", mClientIp);
            dimensions.put("utdid", mUtdid);
            dimensions.put("count", "1");
            dimensions.put("noise", "0");
            mUtEventSender.commit(dimensions, measures);
        }
    }
}
