/*
 * Serves one-shot and continuous device locations to LBSLocationListener callers on top of the
 * AMap location client, with a shared location cache in front of it. requestLocation checks its
 * input and posts to a main-thread handler. From there startLocation2 first tries the cache
 * through getLocationFromCache, which refreshes it with the AMap last-known location or with
 * values stored in shared preferences. On a miss it starts a OnceLocationWrapper and schedules a
 * timeout scan. Single requests share onceListeners: normally only one wrapper runs a client, and
 * notifyAllListeners passes its result to every idle waiting wrapper. Continuous requests each own
 * a client until removeUpdatesContinuous. Successful results are saved on worker threads by
 * saveLastKnownLocation, and lastAmapLocation keeps address fields that are reused for nearby
 * cached results.
 */
package com.alipay.mobilelbs.biz.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.amapservice.AlipayAuthenticator;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobilelbs.biz.cache.CacheManager;
import com.alipay.mobilelbs.biz.core.log.BackgroundHandler;
import com.alipay.mobilelbs.biz.core.model.DiagnosableListener;
import com.alipay.mobilelbs.biz.core.model.LBSContinueResultParam;
import com.alipay.mobilelbs.biz.core.model.LBSOnceResultParam;
import com.alipay.mobilelbs.biz.core.util.LocationDiagnostics;
import com.alipay.mobilelbs.biz.util.CacheConfig;
import com.alipay.mobilelbs.biz.util.ReGeocodeUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton; every field below is shared by all callers and by the wrapper inner
 * classes, which read and write them directly.
 */
public class LBSLocationCoreImpl {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static LBSLocationCoreImpl instance;
    private Context context;
    /**
     * Gate checked by requestLocation, getCachedLocation and getLastKnownLocation; the continuous
     * request path does not read it, and turning it off does not stop requests already running.
     */
    private boolean enabled = true;
    /**
     * Becomes true only when the authenticator init callback reports 0; after that a later armed
     * SDK failure calls getAppLocation directly instead of running init again.
     */
    private boolean appAuthReady = false;
    /**
     * One-shot switch armed from outside through setSdkLocationFailed; the next failing single
     * request consumes it (resets it to false) and takes the authenticator route instead of plain
     * failure.
     */
    private boolean sdkLocationFailed = false;
    /**
     * Last successful single result for a request with serviceType "2", that is with address; it
     * is the donor of address fields for nearby cached locations in getLocationFromCache and
     * getLastKnownLocation.
     */
    private LBSLocation lastAmapLocation;
    /**
     * Time the last AMap last-known lookup ended; fetchAmapLastLocation refuses another lookup
     * within cacheTimeoutMillis of it.
     */
    private long lastAmapRequestTime = 0;
    /**
     * Keeps at most one background last-known-location worker thread running; waitForLastLocation
     * only starts a new one while this is false.
     */
    private AtomicBoolean amapFetching = new AtomicBoolean(false);
    /**
     * Monitor on which waitForLastLocation blocks and which the worker thread notifies once it has
     * a result.
     */
    private Object lastLocationLock = new Object();
    /**
     * Written by the worker thread or by the preference fallback and never reset, so a wait that
     * ends without a new value hands back whatever an earlier call stored.
     */
    private LBSLocation lastKnownLocation = null;
    /**
     * Bound to the main looper, so request setup, cache hits and timeout scans all run one after
     * another on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 20 seconds, i.e. 20000 ms; used both as the freshness window of the cache and as the minimum
     * spacing between AMap last-known lookups.
     */
    private static final long cacheTimeoutMillis = TimeUnit.SECONDS.toMillis(20);
    /**
     * Keyed by the caller's listener, so a second request with the same listener replaces the map
     * entry; a concurrent map lets notifyAllListeners and setRemoved remove entries while
     * iterating.
     */
    private Map<LBSLocationListener, OnceLocationWrapper> onceListeners = new ConcurrentHashMap<>();
    /**
     * One entry per continuous listener; requestLocationUpdatesContinuous ignores a listener that
     * is already a key here.
     */
    private Map<LBSLocationListener, ContinuousLocationWrapper> continuousListeners = new ConcurrentHashMap<>();
    private CacheManager locationCache = CacheManager.getInstance();
    
    private LBSLocationCoreImpl(){
    }
    
    /**
     * Double-checked creation under the class lock, so concurrent first calls still build only one
     * instance inside the synchronized block.
     */
    public static LBSLocationCoreImpl getInstance() {
        if (instance == null) {
            synchronized (LBSLocationCoreImpl.class) {
                if (instance == null) {
                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationCoreImpl, getInstatnce, enter");
                    instance = new LBSLocationCoreImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the listener is called later from the handler on a cache hit, or from a
     * wrapper callback. miniInterval is the oldest cache age in ms that is accepted, overtime the
     * timeout in ms. A null context or listener is only logged, and a disabled instance fails the
     * listener with code 80 without posting anything.
     */
    public final void requestLocation(final Context context, final LBSLocationListener locationListener, final boolean gpsEnable, final long miniInterval, final long overtime, final boolean isNeedAddress, final String bizType, final boolean needSpeed, final String isH5, final boolean wifiscan){
        if(context == null || locationListener == null){
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "requestLocation,listener=" + locationListener + ",context=" + context);
            return;
        }
        if (!enabled) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "requestLocation,enable not available");
            locationListener.onLocationFailed(80);
            return;
        }
        // Only the application context is kept, so the singleton does not hold on to an Activity;
        // each request overwrites it, and the wrappers build their clients from it.
        this.context = context.getApplicationContext();

        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "requestLocation, biztype="+bizType+",gpsEnable=" + gpsEnable + ",listener=" + locationListener.getClass().getName() + ",interval=" + miniInterval + ",overtime=" + overtime + ",isNeedAddress=" + isNeedAddress + ",isH5=" + isH5+",isFromNewInterface="+false);
        boolean needLog = false;
        String biz = bizType;
        if (TextUtils.isEmpty(biz)) {// bizType业务传病，兼容业务，当bizType为空时，用listener.getClass().getName()做bizType
            biz = locationListener.getClass().getName();
            needLog = true;
        }
        final String serviceType;
        // "2" marks an address request; it is logged and also decides in onLocationChanged whether
        // a successful result becomes lastAmapLocation. "1" marks a request without address.
        if (isNeedAddress) {
            serviceType = "2";
        } else
            serviceType = "1";
        final String reGeocodeMode = isNeedAddress ? "amap" : "";
        final String finalBizType = biz;
        final boolean finalNeedLog = needLog;
        // Posting defers all cache and wrapper work to the main thread. The cache lookup there can
        // block for up to 2 s, see waitForLastLocation.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                startLocation2(locationListener, gpsEnable, miniInterval, overtime, isNeedAddress, finalBizType, reGeocodeMode, needSpeed, isH5, wifiscan, serviceType, finalNeedLog, false);
            }
        });
    }
    
    /**
     * Tries the cache first; only on a miss does it create a single-request wrapper and schedule a
     * timeout scan after overtime ms. A throwable raised here is only logged.
     */
    private void startLocation2(final LBSLocationListener locationListener, final boolean gpsEnable, final long miniInterval, final long overtime, final boolean isNeedAddress, final String bizType, final String reGeocodeMode, boolean needSpeed, final String isH5, boolean wifiscan, final String serviceType, boolean needLog, boolean isFromNewInterface){
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "startLocation,needLog=" + needLog+",serviceType="+serviceType+",reGeocodeMode="+reGeocodeMode);
        try {
            // Start time shared by the cache log interval and the wrapper, whose startTime the
            // timeout scan compares with its overtime.
            long startTime = System.currentTimeMillis();//定位开始的执行时间点
            boolean inCache = getLocationFromCache(locationListener, startTime, miniInterval, isNeedAddress, bizType, isH5, serviceType, isFromNewInterface);
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "startLocation,inCache=" + inCache);
            if (!inCache) {
                startOnceLocation(locationListener, gpsEnable, miniInterval, overtime, isNeedAddress, bizType, reGeocodeMode, needSpeed, isH5, wifiscan, serviceType, startTime, isFromNewInterface);
                // Each missed request schedules its own scan, but the scan checks every registered
                // wrapper against that wrapper's own deadline, not only this one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        checkLocationTimeOut2();
                    }
                }, overtime);
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "startLocation, location error:" + e);
        }
    }

    private boolean getLocationFromCache(LBSLocationListener locationListener, long startTime, long miniInterval, boolean isNeedAddress, String bizType, String isH5, String serviceType, boolean isFromNewInterface){
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLocationFromCache,isFromNewInterface=" + isFromNewInterface);
        // This can block: if the cache is empty or older than 20 s it waits for an AMap last-known
        // lookup, which on the main thread waits up to 2000 ms.
        LBSLocation lastlocation = getCachedLocation(context);
        // Age test in ms; e.g. with miniInterval 30000 a cached location taken 10000 ms ago is
        // used, while one taken 40000 ms ago falls through to a live request.
        if (lastlocation != null && System.currentTimeMillis() - lastlocation.getLocationtime() < miniInterval) {//如果在可接受的定位误差时间内
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLocationFromCache, isNeedAddress="+isNeedAddress);
            // With address needed, a fresh location alone is not enough: it counts as a hit only
            // if lastAmapLocation exists and ReGeocodeUtil.isNearby accepts the pair (argument
            // order is lat, lat, lon, lon); otherwise false is returned and a live request starts.
            if(isNeedAddress){
                if (lastAmapLocation != null && ReGeocodeUtil.isNearby(lastAmapLocation.getLatitude(), lastlocation.getLatitude(), lastAmapLocation.getLongitude(), lastlocation.getLongitude())) {//如果这次获取的地址和地图返回的地址相近...那么使用上次缓存的具体地址
                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLocationFromCache, mLastAmapLocation != null && lat&lon is nearly");
                    // Copies the address onto the cached instance itself, so later readers of the
                    // cache also see these address fields and the cache flag.
                    copyAddressFields(lastlocation, lastAmapLocation);
                    DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                    result.location = lastlocation;
                    // Notified on the main thread before any wrapper exists, so a cache hit never
                    // appears in onceListeners or reaches the timeout scan.
                    DiagnosableListener.notifySuccess(locationListener, result);
                    //本地缓存数据log
                    LBSOnceResultParam incacheParam = new LBSOnceResultParam();
                    incacheParam.mBizType = bizType;
                    incacheParam.mLocatingInterval = System.currentTimeMillis() - startTime;
                    incacheParam.isLocationSuccess = "T";
                    incacheParam.mLBSLocation = lastlocation;
                    incacheParam.mLocationMode = "cache";
                    // The flag is "T" when adcode or citycode is set, which here reflects the
                    // fields just copied from lastAmapLocation.
                    incacheParam.mReGeoCodeSuccess = getReGeocodeSuccessFlag(lastlocation);
                    incacheParam.isH5 = isH5;
                    incacheParam.mServiceType = serviceType;
                    incacheParam.mReGeoCodeMode = "amapCache";
                    incacheParam.mReGeoCodeAdcode = TextUtils.isEmpty(lastlocation.getAdCode()) ? "" : lastlocation.getAdCode();
                    BackgroundHandler.record(incacheParam.initOnceLocationLog());
                    return true;
                }
            }else {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLocationFromCache, isNeedAddress is false");
                lastlocation.setCache(true);
                DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                result.location = lastlocation;
                DiagnosableListener.notifySuccess(locationListener, result);
                //本地缓存数据log
                LBSOnceResultParam incacheParam = new LBSOnceResultParam();
                incacheParam.mBizType = bizType;
                incacheParam.mLocatingInterval = System.currentTimeMillis() - startTime;
                incacheParam.isLocationSuccess = "T";
                incacheParam.mLBSLocation = lastlocation;
                incacheParam.mLocationMode = "cache";
                incacheParam.mReGeoCodeSuccess = getReGeocodeSuccessFlag(lastlocation);
                incacheParam.isH5 = isH5;
                incacheParam.mServiceType = serviceType;
                incacheParam.mReGeoCodeMode = "amapCache";
                BackgroundHandler.record(incacheParam.initOnceLocationLog());
                return true;
            }
        }else
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLocationFromCache, lastlocation == null || larger than interval");
        // Reached when the cache is empty, too old, or fresh but without a nearby address donor.
        return false;
    }
    
    /**
     * Registers the new wrapper, then starts AMap only if no other wrapper is in progress. If one
     * is, the new wrapper just waits: the running wrapper's notifyAllListeners also serves every
     * wrapper whose inProgress is false, so the waiter gets the running request's result even if
     * its own gpsEnable or address settings differ.
     */
    private void startOnceLocation(LBSLocationListener locationListener, boolean gpsEnable, long miniInterval, long overtime, boolean isNeedAddress, String bizType, String reGeocodeMode, boolean needSpeed, String isH5, boolean wifiscan, String serviceType, long startTime, boolean isFromNewInterface) {
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "startOnceLocationWithLBS, isFromNewInterface=" + isFromNewInterface);
        OnceLocationWrapper listenerWrapper = new OnceLocationWrapper(locationListener, overtime, miniInterval, bizType, serviceType, reGeocodeMode, gpsEnable, needSpeed, isH5, wifiscan);
        listenerWrapper.startTime = startTime;
        // The put must come before the scan and before starting, so the running wrapper's
        // notifyAllListeners can see this waiter; an earlier wrapper under the same listener is
        // replaced in the map here.
        onceListeners.put(locationListener, listenerWrapper);
        OnceLocationWrapper targetWrapper = null;
        for (Map.Entry<LBSLocationListener, OnceLocationWrapper> entry : onceListeners.entrySet()) {
            OnceLocationWrapper onceWrapper = entry.getValue();
            // The new wrapper itself still has inProgress false at this point, so the scan can
            // only find another wrapper.
            if (onceWrapper.inProgress) {
                targetWrapper = onceWrapper;
                break;
            }
        }
        if(targetWrapper != null){
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "startOnceLocation,there is requestLocation ING! wait for target: "+targetWrapper.listener.getClass().getName());
        }else {
            try {
                LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "startOnceLocation,targetWrapper == null");
                // Can throw LBSRefusedByPowerException when the diagnostics hook refuses; by then
                // inProgress is already true and a client exists.
                listenerWrapper.startLocation4(isNeedAddress);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "startOnceLocation,once listenerWrapper.startLocation:", e);
                // Failure with errorCode -1 goes to this wrapper and every idle waiter, and each
                // of them is then removed by setRemoved, which also destroys this wrapper's client
                // and clears inProgress.
                DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                result.errorCode = -1;
                listenerWrapper.notifyAllListeners(false, result);
            }
        }
    }
    
    /**
     * Cancels a pending single request by its listener: the entry is removed first and the client
     * then destroyed. Any waiters that relied on this wrapper then end only through their own
     * timeout scan.
     */
    public final void removeUpdates(LBSLocationListener locationListener){
        if (locationListener == null) {
            return;
        }
        try {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "removeUpdates,class=" + getClass().getName() + ",listener:" + locationListener.getClass().getName());
            OnceLocationWrapper listenerWrapper = onceListeners.get(locationListener);
            if(listenerWrapper != null){
                onceListeners.remove(locationListener);
                listenerWrapper.stopLocation();
            }
            if (onceListeners.isEmpty()) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "removeUpdates,onceListenerMap.isEmpty()");
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "removeUpdates,class=" + getClass().getName() + ",removeUpdates error=" + e);
        }
    }
    
    /**
     * "T" when at least one of adcode or citycode is non-empty, "F" for null or when both are
     * empty; e.g. adcode "" and citycode "X" gives "T".
     */
    private static String getReGeocodeSuccessFlag(LBSLocation lbsLocation) {
        return lbsLocation == null ? "F" : (TextUtils.isEmpty(lbsLocation.getAdCode()) && TextUtils.isEmpty(lbsLocation.getCityCode())) ? "F" : "T";
    }

    /**
     * The one-element array is only a holder; null comes back when context is null or the instance
     * is disabled, otherwise the cache is refreshed (possibly blocking) and then read.
     */
    private LBSLocation getCachedLocation(Context context){
        final LBSLocation[] cachedLocWrapper = new LBSLocation[]{null};
        if (context == null) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLBSModelFromCache, context == null");
            return cachedLocWrapper[0];
        }
        if (!enabled) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLBSModelFromCache, enable is false");
            return cachedLocWrapper[0];
        }
        LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLBSModelFromCache, context != null && enable is true");
        updateLocationCache(context);
        cachedLocWrapper[0] = locationCache.getLastLocationFromCache();
        return cachedLocWrapper[0];
    }
    
    /**
     * Three cases: an empty cache takes whatever the AMap lookup returns (possibly null); a cache
     * at most 20 s old is kept untouched; an older one is replaced only by a strictly newer
     * lookup. E.g. cache time 100000, now 125000: age 25000 > 20000, and a lookup stamped 120000
     * replaces it while one stamped 100000 does not.
     */
    private void updateLocationCache(Context context){
       LBSLocation cacheLocation = locationCache.getLastLocationFromCache();
       if (cacheLocation == null) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "updateLocationCacheWithGDLastKnownLocation, cacheLocation is null");
            locationCache.setLBSLocationToCache(fetchAmapLastLocation(context));
            return;
        }
        LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "updateLocationCacheWithGDLastKnownLocation, cacheLocation is not null");
        if (System.currentTimeMillis() - cacheLocation.getLocationtime() <= cacheTimeoutMillis) { //缓存20s内
            return;
        }
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "updateLocationCacheWithGDLastKnownLocation, > 20s");
        LBSLocation amapLocation = fetchAmapLastLocation(context);
        if (amapLocation == null || amapLocation.getLocationtime() <= cacheLocation.getLocationtime()) {
            return;
        }
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "updateLocationCacheWithGDLastKnownLocation, amapLocaton is newer than cacheLocation");
        locationCache.setLBSLocationToCache(amapLocation);
    }
    
    /**
     * Synchronized so concurrent refreshes queue up; within 20000 ms of the previous lookup it
     * returns null without asking AMap, and the caller then keeps the current cache. A result at
     * exactly (0.0, 0.0) is treated as no location.
     */
    private synchronized LBSLocation fetchAmapLastLocation(Context context){
        LBSLocation retLocation = null;
        try {
            if (System.currentTimeMillis() - lastAmapRequestTime < cacheTimeoutMillis) {
                LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLBSLocationFromAmap, in 20s");
                return retLocation;
            }
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLBSLocationFromAmap, startTime=" + System.currentTimeMillis());
            retLocation = waitForLastLocation(context);
            // Stamped after the wait, so the 20 s throttle window counts from when the lookup
            // ended; an exception thrown before this line leaves the old stamp.
            lastAmapRequestTime = System.currentTimeMillis();
            if (retLocation == null) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLBSLocationFromAmap, retLocation is null");
                return retLocation;
            }
            if (retLocation.getLatitude() == 0.0d && retLocation.getLongitude() == 0.0d) {
                retLocation = null;
            }
            return retLocation;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLBSLocationFromAmap, error:" + e);
        }
        return retLocation;
    }

    /**
     * Starts a worker thread unless one is already running, then waits on lastLocationLock for the
     * worker's notifyAll or the time limit, whichever comes first. If no value is known by then,
     * it falls back to the coordinates kept in shared preferences.
     */
    private LBSLocation waitForLastLocation(final Context context) {
        if(!amapFetching.get()){
            amapFetching.set(true);
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "will new thread to get last location from amap");
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // The worker builds a throwaway client only to read its last-known location
                    // and destroys it at once; it never calls startLocation on it.
                    AMapLocationClient mLocationClient = new AMapLocationClient(context);
                    AMapLocation aMapLocation = mLocationClient.getLastKnownLocation();
                    mLocationClient.onDestroy();
                    if (aMapLocation != null) {
                        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "getLBSLocationFromAmap, Latitude："+aMapLocation.getLatitude()+",Longitude:"+aMapLocation.getLongitude()+",Accuracy:"+aMapLocation.getAccuracy());
                        // Converted through ReGeocodeUtil.toLBSLocation so callers get the same
                        // type as live results.
                        lastKnownLocation = ReGeocodeUtil.toLBSLocation(context, aMapLocation, 0);
                    }
                    try{
                        synchronized (lastLocationLock) {
                            lastLocationLock.notifyAll();
                        }
                    }catch (Throwable t){
                        LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", t);
                    }
                    // Cleared after the notify, so the next call may start a new worker.
                    amapFetching.set(false);
                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "has last location and notifyAll");
                }
            }).start();
        }
        // Wait limit in ms: 2000 on a thread named "main" (where requestLocation's handler work
        // runs), 3000 elsewhere.
        long millis = 3000;
        if("main".equals(Thread.currentThread().getName()))
            millis = 2000;
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "will wait millis " + millis);
        try {
            synchronized (lastLocationLock) {
                lastLocationLock.wait(millis);
            }
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", t);
        }
        // Fallback only while no value is known yet; it reads the same preference file that
        // saveLastKnownLocation passes to ReGeocodeUtil.saveToPreferences, opened with
        // MODE_MULTI_PROCESS.
        if (lastKnownLocation == null) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "load loaction form sp");
            try {
                SharedPreferences sp = context.getSharedPreferences("mobilecommon_lbs_lastknownlocation", Context.MODE_MULTI_PROCESS);
                String sLocalAccuracy = sp.getString("lastKnowLocationAccuracy", "");
                String sLocalLat = sp.getString("lastKnowLocationLatitude", "");
                String sLocalLon = sp.getString("lastKnowLocationLongitude", "");
                long localTime = sp.getLong("lastKnowLocationLocalTime", 0);
                long locationTime = sp.getLong("lastKnowLocationLocationTime", 0);
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "lat="+sLocalLat+",lon="+sLocalLon+",accuracy="+sLocalAccuracy);
                // Both coordinate strings must be non-empty; an empty or malformed accuracy makes
                // parseFloat throw, the catch below logs it, and lastKnownLocation stays null. The
                // two times default to 0 when absent.
                if (!TextUtils.isEmpty(sLocalLat) && !TextUtils.isEmpty(sLocalLon)) {
                    float accuracy = Float.parseFloat(sLocalAccuracy);
                    double latitude = Double.parseDouble(sLocalLat);
                    double longitude = Double.parseDouble(sLocalLon);
                    LBSLocation tmpLocation = new LBSLocation();
                    tmpLocation.setAccuracy(accuracy);
                    tmpLocation.setLatitude(latitude);
                    tmpLocation.setLongitude(longitude);
                    tmpLocation.setLocalTime(localTime);
                    tmpLocation.setLocationtime(locationTime);
                    lastKnownLocation = tmpLocation;
                }
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", t);
            }
        }
        return lastKnownLocation;
    }

    /**
     * Same refresh as getCachedLocation, and so can block the same way; it returns the cached
     * instance itself, with lastAmapLocation's address copied onto it when the two points are
     * judged nearby.
     */
    @Deprecated
    public final LBSLocation getLastKnownLocation(Context context) {
        if (context == null) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLastKnownLocation, context == null");
            return null;
        }
        if (!enabled) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLastKnownLocation, enable is false");
            return null;
        }
        updateLocationCache(context);
        LBSLocation resultLocation = locationCache.getLastLocationFromCache();
        if (resultLocation != null) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLastKnownLocation, resultLocation != null, mLastLocation==null is "+(lastAmapLocation == null));
            if(lastAmapLocation != null && ReGeocodeUtil.isNearby(lastAmapLocation.getLatitude(), resultLocation.getLatitude(), lastAmapLocation.getLongitude(), resultLocation.getLongitude())){
                copyAddressFields(resultLocation, lastAmapLocation);
            }
        }else {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "getLastKnownLocation, resultLocation == null");
            return null;
        }
        return resultLocation;
    }

    /**
     * Copies only address-level fields and leaves coordinates, accuracy and times of curLocation
     * unchanged; the result is marked as cached and as not obtained from the AMap app.
     */
    private static void copyAddressFields(LBSLocation curLocation, LBSLocation lastLocation){
        if (curLocation == null || lastLocation == null) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "initLocationFromLastLocation, curLocation == null || lastLocation == null");
            return;
        }
        curLocation.setCache(true);
        curLocation.setCountry(lastLocation.getCountry());
        curLocation.setProvince(lastLocation.getProvince());
        curLocation.setCity(lastLocation.getCity());
        curLocation.setDistrict(lastLocation.getDistrict());
        curLocation.setCityCode(lastLocation.getCityCode());
        curLocation.setAdCode(lastLocation.getAdCode());
        curLocation.setAddress(lastLocation.getAddress());
        curLocation.setStreet(lastLocation.getStreet());
        curLocation.setIsGetAMapAPP(false);
    }
    
    /**
     * Runs on the worker threads started after a success; synchronized so two saves do not
     * interleave their cache and preference writes. It stamps the local time, updates the
     * in-memory cache, then persists the location.
     */
    private synchronized void saveLastKnownLocation(LBSLocation location, boolean hasAddress) {
        if (context == null || location == null) {
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "setLastKnownLocation, lbslocationContext == null || location == null, location=" + location);
            return;
        }
        LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "setLastKnownLocation, start, hasAddress=" + hasAddress);
        location.setLocalTime(System.currentTimeMillis());
        locationCache.setLBSLocationToCache(location);
        SharedPreferences preferences = context.getSharedPreferences("mobilecommon_lbs_lastknownlocation", Context.MODE_MULTI_PROCESS);
        // Read before saveToPreferences so the comparison below sees the country stored before
        // this save; "0" is the default when none was stored.
        String lastKnowCountry = preferences.getString("lastKnowLocationCountry", "0");
        ReGeocodeUtil.saveToPreferences(preferences, location, hasAddress, "LBSLocationCoreImpl");
        ReGeocodeUtil.saveLastLocation(context, location, "LBSLocationCoreImpl");
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "coreimpl, setLastKnownLocation, country=" + location.getCountry());
        // saveCountry runs only when the location carries an address, its country is non-empty, a
        // country other than the "0" default was already stored, and the two differ; e.g. stored
        // "A" and new "B" saves, while stored "0" never does.
        if (hasAddress) {
            if (TextUtils.isEmpty(location.getCountry())) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "coreimpl, setLastKnownLocation, country==null");
                return;
            } else if (!"0".equals(lastKnowCountry)) {
                if (!lastKnowCountry.equals(location.getCountry()))
                    ReGeocodeUtil.saveCountry(context, location.getCountry(), "LBSLocationCoreImpl");
            }
        }
        LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "setLastKnownLocation, end");
    }

    /**
     * Each listener gets its own client; a null argument or an already registered listener is
     * ignored. If startLocation3 throws, the client is stopped but the map entry stays, so a
     * repeat call with the same listener is ignored until removeUpdatesContinuous.
     */
    @Deprecated
    public final void requestLocationUpdatesContinuous(final Context contextIn, final boolean gpsEnable, final long minTime,
            final LBSLocationListener listener, final String bizType, final boolean needSpeed, final String h5Flag){
        if(listener == null||continuousListeners.containsKey(listener)||contextIn == null){
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "requestLocationUpdatesContinuous, error:listener"+listener+",continiusListenerMap.containsKey(listener)"+continuousListeners.containsKey(listener)+"|context"+contextIn);
            return;
        }
        this.context = contextIn.getApplicationContext();
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "requestLocationUpdatesContinuous, where class:"+getClass().getName()+",listener:"+listener.getClass().getName()+"|gpsEnable:"+gpsEnable);
        // Logs a RuntimeException at warn level purely to capture the caller's stack; nothing is
        // thrown.
        logStackTrace("requestLocationUpdatesContinuous stacktrace with no error:");
        try{
            ContinuousLocationWrapper listenerWrapper = new ContinuousLocationWrapper(listener, bizType, needSpeed, h5Flag);
            continuousListeners.put(listener, listenerWrapper);
            try {
                listenerWrapper.startLocation3(minTime, System.currentTimeMillis());
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "requestLocationUpdatesContinuous, continue listenerWrapper.startLocation:", e);
                listenerWrapper.stopLocation();
            }
        }catch (Throwable t){
            LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", t.getMessage());
        }
        logContinuousListeners();
    }

    /**
     * Defaults needSpeed to false and h5Flag to "F", which startLocation3 turns into needAddress
     * true.
     */
    @Deprecated
    public final void requestLocationUpdatesContinuous(final Context contextIn, final boolean gpsEnable, final long minTime,
            final LBSLocationListener listener, final String bizType){
        requestLocationUpdatesContinuous(contextIn, gpsEnable, minTime, listener, bizType, false, "F");
    }
    
    /**
     * Stops first, which also writes the session summary log, then removes the entry; an unknown
     * listener changes nothing.
     */
    @Deprecated
    public final void removeUpdatesContinuous(LBSLocationListener listener) {
        if (listener == null) {
            return;
        }
        try {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "removeUpdatesContinuous, where class:" + getClass().getName()+"|listener:"+listener.getClass().getName());
            logStackTrace("removeUpdatesContinuous stacktrace with no error:");
            ContinuousLocationWrapper listenerWrapper = continuousListeners.get(listener);
            if (listenerWrapper != null) {
                listenerWrapper.stopLocation();
                continuousListeners.remove(listener);
            }
            if (continuousListeners.isEmpty()) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "removeUpdatesContinuous, continiusListenerMap.isEmpty()");
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "removeUpdatesContinuous, where class=" + getClass().getName() + " error" + e);
        }
    }
    
    private synchronized void logStackTrace(String msg) {
        LoggerFactory.getTraceLogger().warn("LBSLocationCoreImpl", new RuntimeException(msg));// 返回当前栈轨迹,便于检查哪儿引用这个方法
    }

    private synchronized void logOnceListeners() {
        LoggerFactory.getTraceLogger().warn("LBSLocationCoreImpl", "logOnceLocationListeners,once listener count=" + onceListeners.size());
        logListeners(onceListeners);
    }

    private synchronized void logContinuousListeners() {
        LoggerFactory.getTraceLogger().warn("LBSLocationCoreImpl", "logContinuousLocationListeners, continuous listener count=" + continuousListeners.size());
        logListeners(continuousListeners);
    }

    /**
     * The wildcard value type lets one method log the keys of both wrapper maps.
     */
    private synchronized void logListeners(final Map<LBSLocationListener, ? extends AMapLocationListener> map) {
        for(LBSLocationListener listener : map.keySet()){
            LoggerFactory.getTraceLogger().warn("LBSLocationCoreImpl", "logLocationUpdateListeners, listener=" + listener.getClass().getName());
        }
    }

    /**
     * Adapts one continuous AMap session to one LBSLocationListener, counting callbacks and
     * keeping a text record of each location so stopLocation can log a session summary.
     */
    private final class ContinuousLocationWrapper implements AMapLocationListener {
        private AMapLocationClient locationClient = null;
        private LBSLocationListener listener;
        private String bizType;
        private long startTime;
        /**
         * Counter rules: totalCount grows on every callback, successCount only for valid
         * locations, failCount for null or error callbacks, errorDataCount for successes at (0,0);
         * e.g. callbacks OK, (0,0), error give total 3, success 1, fail 1, errorData 1.
         */
        private long successCount;
        private long failCount;
        private long totalCount;
        private long errorDataCount;
        /**
         * Entries look like "lat~lon~accuracy|"; failures add "0.0~0.0~0.0|".
         */
        private ArrayList<String> locationRecords;
        /**
         * Last failure code: -1 for a null callback or (0,0) data, otherwise the SDK code; the
         * summary reports it only when no success happened.
         */
        private int errorCode;
        private boolean hasSuccess;
        private boolean needSpeed;
        private String h5Flag;
        /**
         * Derived from h5Flag in startLocation3: any value other than "T" requests address data.
         */
        private boolean needAddress;

        public ContinuousLocationWrapper(LBSLocationListener listener, String bizType, boolean needSpeed, String h5Flag) {
            this.listener = listener;
            this.bizType = bizType;
            this.needSpeed = needSpeed;
            this.h5Flag = h5Flag;
            this.successCount = 0;
            this.failCount = 0;
            this.totalCount = 0;
            this.errorDataCount = 0;
        }
        public final void startLocation3(long minIntervalTime, long startTime) {
            AMapLocationClientOption mLocationOptionContinuous = null;
            // The first call builds the client, registers this wrapper as its listener and
            // configures it; startTime and the record list are also set only here.
            if (locationClient == null) {
                this.startTime = startTime;
                locationRecords = new ArrayList<>();
                locationClient = new AMapLocationClient(LBSLocationCoreImpl.this.context);
                mLocationOptionContinuous = new AMapLocationClientOption();
                locationClient.setLocationListener(this);
                mLocationOptionContinuous.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                needAddress = !TextUtils.equals(h5Flag, "T");
                mLocationOptionContinuous.setNeedAddress(needAddress);//是否需要地址信息
                mLocationOptionContinuous.setOnceLocation(false);//持续定, 调用stopLocation来停止定位
                mLocationOptionContinuous.setWifiActiveScan(false);//不主动扫描,静默
                mLocationOptionContinuous.setMockEnable(false);
                if(needSpeed)
                    mLocationOptionContinuous.setSensorEnable(true);
                else
                    mLocationOptionContinuous.setSensorEnable(false);
                // 0 means "not given" and becomes 2000 ms; any other value is passed to AMap as
                // the interval in ms.
                if(minIntervalTime == 0)
                    mLocationOptionContinuous.setInterval(2000);
                else
                    mLocationOptionContinuous.setInterval(minIntervalTime);
                locationClient.setLocationOption(mLocationOptionContinuous);
            } else {
                try {
                    locationClient.unRegisterLocationListener(this);
                    locationClient.onDestroy();
                } catch (Throwable t) {
                    Log.w("LBSLocationCoreImpl", t);
                }
            }
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#ContinuousLocationListenerWrapper#startLocation()#listener count:" + continuousListeners.size());
            //记录开启locationClient的使用时长等跟耗电相关的信息
            if (!LocationDiagnostics.recordLocationPowerConsume(listener, true, false, -1, -1, bizType, true, needSpeed, h5Flag, mLocationOptionContinuous))
                throw new LBSRefusedByPowerException();
            locationClient.startLocation();
        }

        /**
         * Does nothing once the client is gone, so repeated stops are harmless. It records the
         * session end for the diagnostics hook, then builds and records the summary log.
         */
        public final void stopLocation() {
            if (locationClient != null) {
                try {
                    long endTime = System.currentTimeMillis();//定位结束的执行时间点

                    locationClient.unRegisterLocationListener(this);
                    locationClient.onDestroy();
                    locationClient = null;
                    
                    //记录关闭locationClient的使用时长等跟耗电相关的信息
                    LocationDiagnostics.recordLocationPowerConsume(listener, false, false, endTime-startTime, -1, bizType, true, needSpeed, h5Flag, null);
                    //行为采集日志，关闭locationclient
                    final String isLocationSuccess;
                    final String errorCode;
                    if(hasSuccess){
                        isLocationSuccess = "T";
                        errorCode = "";
                    }else{
                        isLocationSuccess = "F";
                        errorCode = "" + this.errorCode;
                    }
                    final String locationListStr;
                    //记录locationClient
                    StringBuilder locationDetailSB = new StringBuilder();
                    if(locationRecords != null){
                        int locationRecordsNum = locationRecords.size();
                        // With no records the method returns here, so a session that never
                        // received a callback writes no summary log, though the power record above
                        // is already written.
                        if(locationRecordsNum <= 0)
                            return;
                        //仅记录最后300条
                        if(locationRecordsNum > 300) {
                            for (int i = locationRecords.size()-300; i < locationRecords.size(); i++) {
                                locationDetailSB.append(locationRecords.get(i));
                            }
                        }else{
                            for (int i = 0; i < locationRecords.size(); i++) {
                                locationDetailSB.append(locationRecords.get(i));
                            }
                        }
                        // Every entry ends with "|" and at least one exists here, so this drops
                        // the trailing separator only.
                        locationDetailSB.deleteCharAt(locationDetailSB.length() - 1);//删除最后的分隔符
                        locationListStr = locationDetailSB.toString();
                    }else {
                        locationListStr = null;
                    }
                    LBSContinueResultParam contineParam = new LBSContinueResultParam();
                    contineParam.mBizType = bizType;
                    contineParam.mLocatingInterval = "";
                    contineParam.isLocationSuccess = isLocationSuccess;
                    contineParam.mLocationListStr = locationListStr;
                    contineParam.mStartTime = startTime;
                    contineParam.mEndTime = endTime;
                    contineParam.mErrorCode = errorCode;
                    contineParam.isH5 = h5Flag;
                    contineParam.mTotalCount = totalCount;
                    contineParam.mSucCount = successCount;
                    contineParam.mFailCount = failCount;
                    contineParam.mErrorAccount = errorDataCount;
                    BackgroundHandler.record(contineParam.initContinueLocationLog());
                } catch (Throwable t) {
                    LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", t);
                }
            }
        }

        /**
         * Three outcomes: a null location fails the listener with -1; error code 0 with data at
         * (0,0) is counted and recorded but reaches no listener; other codes fail the listener
         * with the SDK code. A good location is saved on a new thread and handed to the listener
         * on the current one.
         */
        @Override
        public final void onLocationChanged(final AMapLocation aMapLocation) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#ContinuousLocationListenerWrapper#onLocationChanged()#aMapLocation:" + aMapLocation);
            if (aMapLocation == null) {//定位失败
                listener.onLocationFailed(-1);
                if(locationRecords != null)
                    locationRecords.add("0.0~0.0~0.0|");
                errorCode = -1;
                failCount++;
                totalCount++;
            } else if (aMapLocation.getErrorCode() == 0) {// 0:定位成功.
                totalCount++;
                final LBSLocation newLocation = ReGeocodeUtil.toLBSLocation(LBSLocationCoreImpl.this.context, aMapLocation, 0);
                if (newLocation != null && newLocation.getLatitude() == 0 && newLocation.getLongitude() == 0) {
                    errorDataCount ++;
                    LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "LBSLocationProxyImpl#ContinuousLocationListenerWrapper#onLocationChanged()#success, but error data! aMapLocation:"+aMapLocation);
                    if(locationRecords != null)
                        locationRecords.add(newLocation.getLatitude() + "~" + newLocation.getLongitude() + "~" + newLocation.getAccuracy() + "|");
                    errorCode = -1;
                    // This early return also skips logContinuousListeners at the end.
                    return;
                }
                final LBSLocation saveLocation = newLocation;
                hasSuccess = true;
                successCount++;
                // Saving happens off the callback thread, and the record for a good location is
                // appended on that thread after the save, not here.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        if (saveLocation != null) {
                            saveLastKnownLocation(saveLocation, needAddress);
                            if(locationRecords != null)
                                locationRecords.add(newLocation.getLatitude() + "~" + newLocation.getLongitude() + "~" + newLocation.getAccuracy() + "|");
                            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#ContinuousLocation()##Latitude："+saveLocation.getLatitude()+"|Longitude:"+saveLocation.getLongitude()+"|Accuracy:"+saveLocation.getAccuracy()+"|Speed:"+saveLocation.getSpeed());
                        }
                    }
                }, "set_lastknownlocation_process").start();
                if(listener!=null){
                    listener.onLocationUpdate(newLocation);
                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#ContinuousLocationListenerWrapper#onLocationChanged()#mListener:" + listener.getClass().getName());
                }
            } else {
                failCount++;
                totalCount++;
                if(locationRecords != null)
                    locationRecords.add("0.0~0.0~0.0|");
                errorCode = aMapLocation.getErrorCode();
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#ContinuousLocationListenerWrapper#onLocationChanged()#ErrorCode:" + aMapLocation.getErrorCode());
                if(listener != null){
                    listener.onLocationFailed(aMapLocation.getErrorCode());
                }
            }
            logContinuousListeners();
        }
    }

    /**
     * Extends an unchecked exception, so it leaves startLocation3 and startLocation4 without a
     * throws clause; the Throwable catches in startOnceLocation and
     * requestLocationUpdatesContinuous handle it.
     */
    private class LBSRefusedByPowerException extends IllegalMonitorStateException{
        public LBSRefusedByPowerException() {
            super("LBS invoke refused by battery monitor");
        }
    }

    /**
     * Tracks one pending single request. Normally only the wrapper with inProgress true owns a
     * client, and its result is passed to the waiting wrappers; the removed flag makes late
     * callbacks no-ops.
     */
    private final class OnceLocationWrapper implements AMapLocationListener {
        private AMapLocationClient locationClient = null;
        private LBSLocationListener listener;
        private long overtime;
        private long miniInterval;
        private long startTime;
        private String bizType;
        private String serviceType;
        private String reGeocodeMode;
        private boolean gpsEnable;
        private boolean needSpeed;
        /**
         * True from the start of startLocation4 until stopLocation; wrappers with false are the
         * waiters that another wrapper's notifyAllListeners serves.
         */
        private boolean inProgress;
        /**
         * Set only by setRemoved, so a timeout callback arriving after a real result, or the
         * reverse, is ignored.
         */
        private AtomicBoolean removed = new AtomicBoolean(false);
        private String h5Flag;
        private boolean wifiScan;
        private boolean needAddress;

        /**
         * Leaves wifiScan false; the public overload sets it afterwards.
         */
        private OnceLocationWrapper(LBSLocationListener listener, final long overtime, final long miniInterval, String bizType, String serviceType, String reGeocodeMode, boolean gpsEnable, boolean needSpeed, String h5Flag) {
            this.listener = listener;
            this.overtime = overtime;
            this.miniInterval = miniInterval;
            this.bizType = bizType;
            this.serviceType = serviceType;
            this.reGeocodeMode = reGeocodeMode;
            this.gpsEnable = gpsEnable;
            this.needSpeed = needSpeed;
            this.h5Flag = h5Flag;
            this.wifiScan = false;
        }

        public OnceLocationWrapper(LBSLocationListener locationListener, long overtime, long miniInterval, String bizType, String serviceType, String reGeocodeMode, boolean gpsEnable, boolean needSpeed, String h5Flag, boolean wifiScan) {
            this(locationListener, overtime, miniInterval, bizType, serviceType, reGeocodeMode, gpsEnable, needSpeed, h5Flag);
            this.wifiScan = wifiScan;
        }

        /**
         * 已不在onceListeners中
         */
        private void setRemoved() {
            try{
                stopLocation();

                if (listener != null) {
                    LoggerFactory.getTraceLogger().warn("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#LocationManagerProxy.destroy():mListener" + listener.getClass().getName());
                }
                onceListeners.remove(listener);
                removed.set(true);
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#setHasRemoved() hasRemoved:true");
                logOnceListeners();
            }catch (Throwable t){
                LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#setHasRemoved error:"+t);
            }
        }

        /**
         * inProgress is set first, so a startOnceLocation arriving meanwhile queues behind this
         * wrapper. The options ask for a single result, never an active wifi scan, mock locations
         * off, and the newest location when wifiScan is set.
         */
        public final void startLocation4(final boolean needAddress) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "OnceLocationListenerWrapper, startLocation, begin");
            inProgress = true;
            this.needAddress = needAddress;
            AMapLocationClientOption mLocationOptionOnce = null;
            if (locationClient == null) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "OnceLocationListenerWrapper, startLocation, mLocationClientOnce == null");
                locationClient = new AMapLocationClient(LBSLocationCoreImpl.this.context);
                locationClient.setLocationListener(this);
                mLocationOptionOnce = new AMapLocationClientOption();
                // Max of miniInterval and the configured value; e.g. miniInterval 60000 with the
                // default 30000 gives 60000, miniInterval 10000 gives 30000.
                mLocationOptionOnce.setLastLocationLifeCycle(getCrossAppAvailableMillis(miniInterval));
                // GPS enabled selects high accuracy mode, otherwise battery saving.
                if(gpsEnable)
                    mLocationOptionOnce.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                else
                    mLocationOptionOnce.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "mLocationOptionOnce.setNeedAddress = "+needAddress);
                mLocationOptionOnce.setNeedAddress(needAddress);
                mLocationOptionOnce.setOnceLocation(true);
                mLocationOptionOnce.setWifiActiveScan(false);//不主动扫描,静默
                if (wifiScan)
                    mLocationOptionOnce.setOnceLocationLatest(true);
                mLocationOptionOnce.setMockEnable(false);
                mLocationOptionOnce.setInterval(2000);
                if(needSpeed)
                    mLocationOptionOnce.setSensorEnable(true);
                else
                    mLocationOptionOnce.setSensorEnable(false);
                locationClient.setLocationOption(mLocationOptionOnce);
            } else {
                try {
                    locationClient.unRegisterLocationListener(this);
                    locationClient.onDestroy();
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#startLocation error:" + e);
                }
            }
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#startLocation() set overtime:"+overtime+"|listener count:"+onceListeners.size());
            //记录开启locationClient的使用时长等跟耗电相关的信息
            if (!LocationDiagnostics.recordLocationPowerConsume(listener, true, true, overtime, miniInterval, bizType, gpsEnable, needSpeed, h5Flag, mLocationOptionOnce))
                throw new LBSRefusedByPowerException();
            locationClient.startLocation();
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "OnceLocationListenerWrapper, startLocation, end" );
        }

        /**
         * Clears inProgress even when there is no client; a destroy error is only logged and the
         * client reference is then kept.
         */
        public final void stopLocation() {
            inProgress = false;
            if (locationClient != null) {
                try {
                    locationClient.unRegisterLocationListener(this);
                    locationClient.onDestroy();
                    locationClient = null;
                } catch (Throwable t) {
                    LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onDestroy() error:" + t);
                }
            }
        }

        /**
         * Reuses the null-location path, so a timeout is reported as failure -1 to this wrapper
         * and every idle waiter.
         */
        public final void onTimeout() {
            onLocationChanged(null);
        }
        
        /**
         * 通知所有单次listener, 收到定位结果
         * 
         * @param success 是否定位成返回
         * @param result 定位结果
         */
        private void notifyAllListeners(boolean success, DiagnosableListener.LocationResult result) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#notifyAllWrapperLoaction()#isSuccess:" + success + "|result:" + result);
            try {
                Iterator<Map.Entry<LBSLocationListener, OnceLocationWrapper>> it = onceListeners.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<LBSLocationListener, OnceLocationWrapper> entry = it.next();
                    OnceLocationWrapper onceWrapper = entry.getValue();
                    if ((onceWrapper == this || !onceWrapper.inProgress) && onceWrapper.listener != null) {
                        if (onceWrapper == this)
                            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#notifyAllWrapperLoaction()# is myself");
                        else
                            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#notifyAllWrapperLoaction()# is others: " + onceWrapper.listener.getClass().getName());
                        if (success) {
                            DiagnosableListener.notifySuccess(onceWrapper.listener, result);
                        } else {
                            DiagnosableListener.notifyFailure(onceWrapper.listener, result);
                        }
                        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "notifyAllWrapperLoaction, end,listener=" + onceWrapper.listener.getClass().getName());
                        // Removal follows the callback, so the listener is still registered while
                        // it runs.
                        onceWrapper.setRemoved();
                    }
                }
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#notifyAllWrapperLoaction()#error:" + t);
            }
        }

        @Override
        public final void onLocationChanged(final AMapLocation aMapLocation) {
            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#aMapLocation:" + aMapLocation);
            if (removed.get()) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#aMapLocation: hasRemoved()=true");
            } else if (aMapLocation == null) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#amapLocation is null");
                OnceLocationWrapper locationListenerWrapper = onceListeners.get(listener);
                final DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                result.aMapLocation = aMapLocation;
                result.errorCode = -1;
                LBSOnceResultParam amapParam = new LBSOnceResultParam();
                amapParam.mBizType = bizType;
                amapParam.mErrorCode = "-1";
                amapParam.isH5 = h5Flag;
                amapParam.mServiceType = serviceType;
                amapParam.mReGeoCodeMode = reGeocodeMode;
                amapParam.mReGeoCodeLevel = 0;
                amapParam.mAMapLocation = aMapLocation;
                if (locationListenerWrapper != null)
                    amapParam.mLocatingInterval = System.currentTimeMillis() - locationListenerWrapper.startTime;
                BackgroundHandler.record(amapParam.initOnceLocationLog());
                if (locationListenerWrapper != null)
                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#location failed, cost time:"+ (System.currentTimeMillis() - locationListenerWrapper.startTime) + "ms");
                notifyAllListeners(false, result);
            } else if (aMapLocation.getErrorCode() == 0) { //0:定位成功.
                // Error code 0 is a success from the SDK, but a converted location at exactly
                // (0,0) is still reported as failure -1.
                final LBSLocation newLocation = ReGeocodeUtil.toLBSLocation(LBSLocationCoreImpl.this.context, aMapLocation, 0);
                if (newLocation != null){
                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocation()##Latitude："+newLocation.getLatitude()+"|Longitude:"+newLocation.getLongitude()+"|Accuracy:"+newLocation.getAccuracy()+"|Speed:"+newLocation.getSpeed());
                    if (newLocation.getLatitude() == 0 && newLocation.getLongitude() == 0) {
                        LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#location success, but error data! newLocation:"+newLocation);
                        OnceLocationWrapper locationListenerWrapper = onceListeners.get(listener);
                        final DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                        result.aMapLocation = aMapLocation;
                        result.errorCode = -1;
                        LBSOnceResultParam amapParam = new LBSOnceResultParam();
                        amapParam.mBizType = bizType;
                        amapParam.mErrorCode = "-1";
                        amapParam.mReGeoCodeSuccess = getReGeocodeSuccessFlag(newLocation);
                        amapParam.isH5 = h5Flag;
                        amapParam.mServiceType = serviceType;
                        amapParam.mReGeoCodeMode = reGeocodeMode;
                        amapParam.mReGeoCodeLevel = 0;
                        amapParam.mReGeoCodeAdcode = newLocation.getAdCode();
                        amapParam.mAMapLocation = aMapLocation;
                        if(locationListenerWrapper != null) {
                            amapParam.mLocatingInterval = System.currentTimeMillis() - locationListenerWrapper.startTime;
                            BackgroundHandler.record(amapParam.initOnceLocationLog());
                            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#location success, but error data, cost time:" + (System.currentTimeMillis()-locationListenerWrapper.startTime)+"ms");
                        }else
                            BackgroundHandler.record(amapParam.initOnceLocationLog());
                        notifyAllListeners(false, result);
                        return;
                    }
                }
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#mListener:" + listener.getClass().getName());
                final DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                result.aMapLocation = aMapLocation;
                result.location = newLocation;
                result.errorCode = 0;
                try {
                    OnceLocationWrapper locationListenerWrapper = onceListeners.get(listener);
                    LBSOnceResultParam amapParam = new LBSOnceResultParam();
                    amapParam.mBizType = bizType;
                    amapParam.isLocationSuccess = "T";
                    amapParam.mLBSLocation = ReGeocodeUtil.toLBSLocation(LBSLocationCoreImpl.this.context, aMapLocation, 0);
                    amapParam.mLocationMode = aMapLocation.getProvider();
                    amapParam.mReGeoCodeSuccess = getReGeocodeSuccessFlag(newLocation);
                    amapParam.isH5 = h5Flag;
                    amapParam.mServiceType = serviceType;
                    amapParam.mReGeoCodeMode = reGeocodeMode;
                    amapParam.mReGeoCodeLevel = 0;
                    amapParam.mReGeoCodeAdcode = aMapLocation.getAdCode();
                    amapParam.mAMapLocation = aMapLocation;
                    if(locationListenerWrapper != null) {
                        amapParam.mLocatingInterval = System.currentTimeMillis() - locationListenerWrapper.startTime;
                        BackgroundHandler.record(amapParam.initOnceLocationLog());
                        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#location success, cost time:" + (System.currentTimeMillis() - locationListenerWrapper.startTime)+"ms");
                    }else
                        BackgroundHandler.record(amapParam.initOnceLocationLog());
                }catch (Throwable t){
                    LoggerFactory.getTraceLogger().warn("LBSLocationCoreImpl", t);
                }
                // Listeners are notified before lastAmapLocation is updated and before the save
                // thread starts, so callbacks do not wait for preference writes.
                notifyAllListeners(true, result);
                // Only address requests become the address donor, because the cache paths copy
                // address fields from it.
                if("2".equals(serviceType))
                    lastAmapLocation = newLocation;
                final LBSLocation saveLocation = newLocation;
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        saveLastKnownLocation(saveLocation, needAddress);
                    }
                }, "set_lastknownlocation_process").start();
            } else { // 定位失败
                // Non-zero SDK code: an armed sdkLocationFailed switch routes this one failure to
                // an authenticator-built location, otherwise it is a plain failure carrying the
                // SDK code.
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#ErrorCode= " + aMapLocation.getErrorCode());
                if (sdkLocationFailed) {
                    // Reset at once so only this failure takes the route; setSdkLocationFailed
                    // must arm it again.
                    sdkLocationFailed = false;
                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#SDKonLocation Error Start AmapAPP Location");
                    final OnceLocationWrapper locationListenerWrapper = onceListeners.get(listener);
                    if (!appAuthReady) {
                        // First use initialises the authenticator asynchronously; getAppLocation
                        // is tried in the callback whatever the init result, and only result 0
                        // marks it ready for later calls.
                        AlipayAuthenticator.Instance().init(context, new AlipayAuthenticator.InitCallback() {
                            @Override
                            public final void callback(int result) {
                                if (0 == result) {
                                    appAuthReady = true;
                                }
                                LBSLocation managerlocation = getAppLocation(aMapLocation);
                                final DiagnosableListener.LocationResult appResult = new DiagnosableListener.LocationResult();
                                appResult.aMapLocation = aMapLocation;
                                appResult.errorCode = 0;
                                appResult.location = managerlocation;
                                // A null location was already reported to this listener as a failure.
                                if (managerlocation != null) {
                                    notifyAllListeners(true, appResult);
                                } else {
                                    setRemoved();
                                }
                                LBSOnceResultParam amapParam = new LBSOnceResultParam();
                                amapParam.mBizType = bizType;
                                amapParam.isLocationSuccess = "T";
                                amapParam.mLBSLocation = ReGeocodeUtil.toLBSLocation(context, aMapLocation, 0);
                                amapParam.mLocationMode = "amapapp";
                                amapParam.mReGeoCodeSuccess = getReGeocodeSuccessFlag(managerlocation);
                                amapParam.isH5 = h5Flag;
                                amapParam.mServiceType = serviceType;
                                amapParam.mReGeoCodeMode = reGeocodeMode;
                                amapParam.mReGeoCodeLevel = 0;
                                amapParam.mReGeoCodeAdcode = aMapLocation.getAdCode();
                                amapParam.mAMapLocation = aMapLocation;
                                if(locationListenerWrapper != null) {
                                    amapParam.mLocatingInterval = System.currentTimeMillis() - locationListenerWrapper.startTime;
                                    BackgroundHandler.record(amapParam.initOnceLocationLog());
                                    LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#amapapp location success, cost time:" + (System.currentTimeMillis() - locationListenerWrapper.startTime)+"ms");
                                }else
                                    BackgroundHandler.record(amapParam.initOnceLocationLog());
                            }
                        });
                    } else {
                        // Authenticator already initialised: the same work as the callback above,
                        // done synchronously.
                        LBSLocation appLocation = getAppLocation(aMapLocation);
                        final DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                        result.aMapLocation = aMapLocation;
                        result.errorCode = 0;
                        result.location = appLocation;
                        // A null location was already reported to this listener as a failure.
                        if (appLocation != null) {
                            notifyAllListeners(true, result);
                        } else {
                            setRemoved();
                        }
                        LBSOnceResultParam amapParam = new LBSOnceResultParam();
                        amapParam.mBizType = bizType;
                        amapParam.isLocationSuccess = "T";
                        amapParam.mLBSLocation = ReGeocodeUtil.toLBSLocation(LBSLocationCoreImpl.this.context, aMapLocation, 0);
                        amapParam.mLocationMode = "amapapp";
                        amapParam.mReGeoCodeSuccess = getReGeocodeSuccessFlag(appLocation);
                        amapParam.isH5 = h5Flag;
                        amapParam.mServiceType = serviceType;
                        amapParam.mReGeoCodeMode = reGeocodeMode;
                        amapParam.mReGeoCodeLevel = 0;
                        amapParam.mReGeoCodeAdcode = aMapLocation.getAdCode();
                        amapParam.mAMapLocation = aMapLocation;
                        if(locationListenerWrapper != null) {
                            amapParam.mLocatingInterval = System.currentTimeMillis() - locationListenerWrapper.startTime;
                            BackgroundHandler.record(amapParam.initOnceLocationLog());
                            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#amapapp location success, cost time:" + (System.currentTimeMillis() - locationListenerWrapper.startTime)+"ms");
                        }else
                            BackgroundHandler.record(amapParam.initOnceLocationLog());
                    }
                } else {// 定位失败了
                    LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#SDKonLocation Error");
                    // Plain failure: the SDK code is passed unchanged to this wrapper and every
                    // idle waiter.
                    OnceLocationWrapper locationListenerWrapper = onceListeners.get(listener);
                    final DiagnosableListener.LocationResult result = new DiagnosableListener.LocationResult();
                    result.aMapLocation = aMapLocation;
                    result.errorCode = aMapLocation.getErrorCode();
                    LBSOnceResultParam amapParam = new LBSOnceResultParam();
                    amapParam.mBizType = bizType;
                    amapParam.mLocationMode = "amapapp";
                    amapParam.mErrorCode = String.valueOf(aMapLocation.getErrorCode());
                    amapParam.isH5 = h5Flag;
                    amapParam.mServiceType = serviceType;
                    amapParam.mReGeoCodeMode = reGeocodeMode;
                    amapParam.mReGeoCodeLevel = 0;
                    amapParam.mReGeoCodeAdcode = aMapLocation.getAdCode();
                    amapParam.mAMapLocation = aMapLocation;
                    if(locationListenerWrapper != null) {
                        amapParam.mLocatingInterval = System.currentTimeMillis() - locationListenerWrapper.startTime;
                        BackgroundHandler.record(amapParam.initOnceLocationLog());
                        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#location failed, cost time:" + (System.currentTimeMillis() - locationListenerWrapper.startTime)+"ms");
                    }else
                        BackgroundHandler.record(amapParam.initOnceLocationLog());
                    if(aMapLocation.getErrorCode() == 6){
                        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#onLocationChanged()#errorcode = 6|ErrorDetail:"+aMapLocation.getLocationDetail());
                    }
                    notifyAllListeners(false, result);
                }
            }
        }
        
        /**
         * Builds a location at (0,0) carrying the authenticator's wifi, cell and "corse" results
         * and keys, and flags it as coming from the AMap app. On an exception it fails only this
         * wrapper's listener with the SDK error code and returns null; the caller then only
         * removes the wrapper.
         */
        private LBSLocation getAppLocation(AMapLocation aMapLocation) {
            LBSLocation lbsLocation;
            try {
                Bundle bundle = new Bundle();
                bundle.putString("type", "wifi");
                String wifiencryptedData;
                String wifiencryptedKey;
                Bundle authData = AlipayAuthenticator.Instance().process(bundle);
                wifiencryptedData = authData.getString("result");
                wifiencryptedKey = authData.getString("key");
                bundle = new Bundle();
                bundle.putString("type", "cell");
                String cellencryptedData;
                String cellencryptedKey;
                authData = AlipayAuthenticator.Instance().process(bundle);
                cellencryptedData = authData.getString("result");
                cellencryptedKey = authData.getString("key");
                bundle = new Bundle();
                bundle.putString("type", "corse");
                String corserencryptedData;
                String corserencryptedKey;
                authData = AlipayAuthenticator.Instance().process(bundle);
                corserencryptedData = authData.getString("result");
                corserencryptedKey = authData.getString("key");
                String locations = "{'lon':" + 0 + ",'lat':" + 0 + "}";
                // The string is used as the provider name; coordinates of a new android Location
                // start at 0, so this result carries only the authenticator data.
                Location location = new Location(locations);
                lbsLocation = new LBSLocation(location);
                lbsLocation.setIsGetAMapAPP(true);
                lbsLocation.setWifiLocation(wifiencryptedData);
                lbsLocation.setWifiLocationkey(wifiencryptedKey);
                lbsLocation.setCellInfo(cellencryptedData);
                lbsLocation.setCellInfokey(cellencryptedKey);
                lbsLocation.setCorseLocation(corserencryptedData);
                lbsLocation.setCorseLocationkey(corserencryptedKey);
            } catch (Exception e) {
                if (listener != null && aMapLocation != null) {
                    LoggerFactory.getTraceLogger().error("LBSLocationCoreImpl", "LBSLocationProxyImpl#OnceLocationListenerWrapper#getapplocation ErrorCode:" + aMapLocation.getErrorCode());
                    listener.onLocationFailed(aMapLocation.getErrorCode());
                }
                lbsLocation = null;
            }
            return lbsLocation;
        }
    }
    
    /**
     * Runs on the main handler after a request's overtime. It fails every wrapper whose own age
     * has reached its overtime; because a failure also reaches idle waiters, e.g. A started at 0
     * with 5000 and B at 3000 with 10000, A's scan at 5000 also ends B with failure -1.
     */
    private void checkLocationTimeOut2() {
        long nowTime = System.currentTimeMillis();
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#checkLocationTimeOut()#start at:" + nowTime);
        if (!onceListeners.isEmpty()) {
            Iterator<LBSLocationListener> iterator = onceListeners.keySet().iterator();
            while (iterator.hasNext()) {
                LBSLocationListener lbsLocationListener = iterator.next();
                if (lbsLocationListener != null) {
                    OnceLocationWrapper locationListenerWrapper = onceListeners.get(lbsLocationListener);
                    if (locationListenerWrapper != null) {
                        long diffTime = nowTime - locationListenerWrapper.startTime;
                        // Uses >=, so a wrapper checked exactly at its deadline is timed out;
                        // wrappers already notified are gone from the map or ignore the call
                        // through removed.
                        if (diffTime >= locationListenerWrapper.overtime) {
                            LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "LBSLocationProxyImpl#checkLocationTimeOut()#listener:" + lbsLocationListener.getClass().getName() + "|checkLocationTimeOut:" + diffTime);
                            locationListenerWrapper.onTimeout();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the larger of millis and the configured value, 30000 ms by default; an empty or
     * unparsable config value keeps the default, because parseLong throws before the assignment.
     */
    private static long getCrossAppAvailableMillis(long millis) {
        long configMillis = 30000;
        try {
            String configValue = CacheConfig.getConfig("crossapp_available_milliseconds");
            if(!TextUtils.isEmpty(configValue)) {
                LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "amap cross app available seconds Config:" + configValue);
                configMillis = Long.parseLong(configValue);
            }
        }catch (Throwable t){
            LoggerFactory.getTraceLogger().warn("LBSLocationCoreImpl", "amap cross app available getConfig error:"+t);
        }
        long ret;
        if(millis > configMillis)
            ret = millis;
        else
            ret = configMillis;
        LoggerFactory.getTraceLogger().info("LBSLocationCoreImpl", "amap cross app available reuslt seconds:"+ret);
        return ret;
    }
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning this off makes new requestLocation calls fail with 80 and cache reads return null;
     * running wrappers are not stopped.
     */
    public final void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Arms the one-shot authenticator route for the next failing single request; onLocationChanged
     * resets it to false when it consumes it.
     */
    public final void setSdkLocationFailed(boolean sdkLocationFailed) {
        this.sdkLocationFailed = sdkLocationFailed;
    }

}
