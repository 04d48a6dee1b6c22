/*
 * Keeps reverse-geocode results in a two-level cache: an LRUCache keyed by
 * CacheConfig.generateKey(latitude, longitude, level) maps to a small map keyed by the level as a
 * string. Construction sizes the cache from CacheConfig and then, on the background handler, reads
 * a persisted copy from SharedPreferences and merges it into whatever has been added meanwhile.
 * Each add marks the cache as changed and saves when more than 30 seconds have passed since the
 * last snapshot. Saving deep-copies the cache under the lock and then writes it on the background
 * thread as Java serialization wrapped in Base64; cache mode 1 turns off both reading and writing.
 * Lookups first resize the cache if the configured size has changed.
 */
package com.alipay.mobilelbs.biz.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.Base64;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobilelbs.biz.core.log.BackgroundHandler;
import com.alipay.mobilelbs.biz.model.LBSModel;
import com.alipay.mobilelbs.biz.model.ReGeocodeModel;
import com.alipay.mobilelbs.biz.util.CacheConfig;
import com.alipay.mobilelbs.biz.util.LRUCache;
import com.alipay.mobilelbs.biz.util.ReGeocodeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 逆地址编码缓存管理类
 */
public final class ReGeoCacheManager {
    // 逆地址编码缓存
    private LRUCache<String, Map<String, ReGeocodeModel>> reGeocodeCache;

    // 逆地址编码缓存是否修正过的标志位
    private AtomicBoolean cacheUpdated = new AtomicBoolean(false);
    // 上次逆地址编码缓存保存的时间
    private long lastSaveTime = 0;
    // 存储时间间隔
    private static long saveIntervalMillis = TimeUnit.SECONDS.toMillis(30);

    public ReGeoCacheManager(){
    	reGeocodeCache = new LRUCache<String, Map<String, ReGeocodeModel>>(CacheConfig.getCacheSize());
    	// Loading runs asynchronously, so the instance starts with an empty cache and the
    	// persisted entries appear only after the background merge.
    	loadCacheFromSharedPreference();
    }
    
    /**
     * 如果　LRUCache的cacheSize发生变化，重新对缓存的cacheSize在进行一下处理
     */
    private void resizeCache(){
        LoggerFactory.getTraceLogger().info("ReGeoCacheManager","initCacheMap, " +
                     "mReGeocodeCache.size=" + reGeocodeCache.size() + ", " +
                     "mReGeocodeCache.cacheSize=" + reGeocodeCache.getmCacheSize());
        // The configured size is read again on every lookup, so a change in CacheConfig takes
        // effect without rebuilding this object.
        int newSize = CacheConfig.getCacheSize();
        // LRUCache的cacheSize没有发生变化
        if (newSize == reGeocodeCache.getmCacheSize()) {
            return;
        }
        LRUCache<String, Map<String, ReGeocodeModel>> temCache = 
                    new LRUCache<String, Map<String, ReGeocodeModel>>(newSize < 0 ? 0 : newSize);
        // A size of zero or below (negatives become 0) leaves an empty cache with capacity 0,
        // which add and get then treat as caching turned off.
        if (newSize <= 0) {
            reGeocodeCache.clear();
            reGeocodeCache = temCache;
            return;
        }

        // LRUCache的cacheSize发生变化，先看变大了还是变小了
        if (reGeocodeCache.getmCacheSize() < newSize) {
            // 变大了，全部放入新cache
            temCache.putAll(reGeocodeCache);
        } else {
            // 变小了 ， 新cache的size<=原cache的size, 遍历，跳过多余的元素
            Iterator<Entry<String, Map<String, ReGeocodeModel>>> iterator =
                        reGeocodeCache.entrySet().iterator();
            // When shrinking, the first size-minus-newSize entries in iteration order are skipped
            // and the rest kept; with 5 entries and a new size of 3, the first 2 are dropped and
            // the last 3 copied.
            int realSize = reGeocodeCache.size();
            while (iterator.hasNext()) {
                Entry<String, Map<String, ReGeocodeModel>> entry = iterator.next();
                if (realSize > newSize) {
                    realSize--;
                    continue;
                } else if (entry == null) {
                    LoggerFactory.getTraceLogger().info("ReGeoCacheManager", 
                                "initCacheMap, entry == null");
                    continue;
                }
                temCache.put(entry.getKey(), entry.getValue());
                LoggerFactory.getTraceLogger().info("ReGeoCacheManager", 
                    "initCacheMap, temCache.size()=" + temCache.size());
            }
        }
        // The old cache is emptied and the resized copy takes its place in the field.
        reGeocodeCache.clear();
        reGeocodeCache = temCache;
    }
    /**
     * 逆地址编码结果保存给缓存
     */
    public final synchronized void addReGeocodeResult(final double latitude, final double longitude, 
    		final ReGeocodeResult reGeocodeResult, int regeoCode) {
        if (reGeocodeResult == null) {
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
            		"addReGeocodeResultToCache, result == null");
            return;
        }

        // Capacity 0 means caching is disabled, so nothing is stored.
        if (reGeocodeCache.getmCacheSize() == 0) {
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
            		"addReGeocodeResultToCache, getmCacheSize=0");
            return;
        }
        // Levels below 6 share the slot of level 6: a result stored for level 4 is saved under key
        // and level "6", and a later get for level 2 finds it.
        if (regeoCode < 6) {
            regeoCode = 6;
        }
        // The level is part of the outer key as well as the inner map key, so how far different
        // levels share a grid cell depends on generateKey.
        String cacheKey = CacheConfig.generateKey(latitude, longitude, regeoCode);
        //初始化逆地址编码实体
        ReGeocodeModel currentReGeocodeCache = new ReGeocodeModel(reGeocodeResult);

        // An existing inner map is changed in place; a new one is created and put only the first
        // time a key is seen.
        Map<String, ReGeocodeModel> cacheMap = reGeocodeCache.get(cacheKey);
        if (cacheMap == null) {
            cacheMap = new HashMap<String, ReGeocodeModel>();
            cacheMap.put(String.valueOf(regeoCode), currentReGeocodeCache);
            reGeocodeCache.put(cacheKey, cacheMap);
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
             		            "addReGeocodeResultToCache, cacheMap == null, regeoCode=" + regeoCode);
        } else {
            // 更新当前等级的数据
            cacheMap.put(String.valueOf(regeoCode), currentReGeocodeCache);
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
            		"addReGeocodeResultToCache, regeoCode=" + regeoCode);
        }
        // The flag tells saveCacheToSharedPreference there is something new to write.
        cacheUpdated.set(true);
        // lastSaveTime is set when a snapshot is cloned, so within 30 seconds of that later adds
        // are only flagged and are written by the next save that gets past the throttle.
        if (System.currentTimeMillis() - lastSaveTime > saveIntervalMillis) {
            saveCacheToSharedPreference();
        }
    }

	/**
	 * 根据经纬度获取逆地址编码结果实体
	 * 
	 * @param regeoCode
	 *            小于6时按6处理
	 */
    public final synchronized ReGeocodeResult getReGeocodeResultFromCache(double latitude, 
    		double longitude, int regeoCode) {

        if (regeoCode < 6) {
            regeoCode = 6;
        }
        
        // 如果LRUCache的cacheSize发生变化，重新对缓存的cacheSize在进行一下处理
        resizeCache();
        
        // The cache may be empty because the background load has not yet merged or because nothing
        // was added.
        if (reGeocodeCache.getmCacheSize() == 0 || reGeocodeCache.isEmpty()) {
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
            		"getRegeocodeResultFromCache, mReGeocodeCache == null || mReGeocodeCache.isEmpty()");
            return null;
        }
        String cacheKey = CacheConfig.generateKey(latitude, longitude, regeoCode);
        Map<String, ReGeocodeModel> cacheMap = reGeocodeCache.get(cacheKey);
        if (cacheMap == null) {
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
                "getRegeocodeResultFromCache, cacheMap == null");
            return null;
        }
        // The inner lookup uses the level already raised to at least 6, matching how
        // addReGeocodeResult stored it.
        ReGeocodeModel cache = cacheMap.get(String.valueOf(regeoCode));
        //从实体中取出逆地址编码实体
        if (cache == null) {
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
                "getRegeocodeResultFromCache, cache == null || cache.mReGeocodeResult == null");
            return null;
        }
        // The stored model is turned back into a ReGeocodeResult rather than returned directly.
        return cache.initReGeoResultFromReGeocodeModel();
    }

    /**
     * 将定位得到的经纬度列表经纬度依次传入取缓存中的逆地址编码，直到取到逆地址编码
     */
    public final synchronized LBSModel getReGeocodeResultByLocationList(List<LBSLocation> resultList, 
    		int regeoCode) {
        ReGeocodeResult regeoCodeResult = null;
        int resultListSize = resultList.size();
        // The list order decides priority: the earliest location with a cached address wins, even
        // when a later one also has a hit.
        for (int i = 0; i < resultListSize; i ++) {
            LBSLocation resultLBSLocation = resultList.get(i);
            if(null != resultLBSLocation) {
                LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
                    "getRegeocodeResultByLocationList," + " lat=" + resultLBSLocation.getLatitude() + ",lon=" +
                        resultLBSLocation.getLongitude() + ",accuracy=" + 
                        resultLBSLocation.getAccuracy() + ", locationTime=" +
                        resultLBSLocation.getLocationtime());
                // Each call runs resizeCache and takes the same lock again, which Java allows
                // because the monitor is reentrant.
                regeoCodeResult = getReGeocodeResultFromCache(resultLBSLocation.getLatitude(), 
                                                            resultLBSLocation.getLongitude(), regeoCode);
                if (regeoCodeResult != null) {
                    // The level recorded on the location is the caller's value (for example 4),
                    // not the raised level 6 used for the lookup, because the raise happens only
                    // on the callee's copy of the int.
                    resultLBSLocation.setReGeocodeLevel(regeoCode);
                    ReGeocodeUtil.processReGeocodeResult(regeoCodeResult, regeoCode);
                    ReGeocodeUtil.updateLocationWithReGeocode(resultLBSLocation, regeoCodeResult);
                    LBSModel resultModel = new LBSModel();
                    resultModel.setmLBSLocation(resultLBSLocation);
                    resultModel.setmReGeocodeResult(regeoCodeResult);
                    return resultModel;

                } else {
                    LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
                         "getRegeocodeResultByLocationList, regeocoderesult == null, lat="
                              + resultLBSLocation.getLatitude() + ",lon="
                              + resultLBSLocation.getLongitude() + ",accuracy="
                              + resultLBSLocation.getAccuracy());
                }
            }
        }
        return null;
    }
    
    /**
     * Called only from the constructor; it returns before any data is read, and the result arrives
     * through mergeCache.
     */
    private void loadCacheFromSharedPreference() {
    	LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
                "getCacheFromSharedPreference, start");
        // 缓存模式为1时不读写SharedPreference
        if (CacheConfig.getCacheMode() == 1) {
            return;
        }
        // Reading and deserializing run on the background handler so SharedPreferences I/O stays
        // off the calling thread.
        BackgroundHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
            	LRUCache<String, Map<String, ReGeocodeModel>> cacheFromSP;
            	cacheFromSP = readCacheFromSharedPreference();
                if (cacheFromSP != null) {
                    mergeCache(cacheFromSP);
                }
            }
        });
    }
    
    /**
     * 从SharedPreference拿到的逆地址编码缓存与已有的逆地址编码缓存进行合并
     * @param inCache
     */
    private synchronized void mergeCache(LRUCache<String, Map<String, ReGeocodeModel>> inCache) {
    	// Entries added in memory before the load finished are folded into the persisted cache,
    	// which then replaces the in-memory one.
    	Iterator<Entry<String, Map<String, ReGeocodeModel>>> iterator = reGeocodeCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Map<String, ReGeocodeModel>> currentMapEntry = iterator.next();
            if (currentMapEntry == null) {
                Log.d("ReGeoCacheManager", "initCacheMap, entry == null");
                continue;
            }
            // For a key present in both, persisted levels win and in-memory levels are added only
            // where the persisted map lacks them.
            if (inCache.containsKey(currentMapEntry.getKey())) {
            	Map<String, ReGeocodeModel> inCacheMap = inCache.get(currentMapEntry.getKey());
            	Map<String, ReGeocodeModel> currentMap = currentMapEntry.getValue();
                if (currentMap == null) {
                    continue;
                }
                // A key can be present with a null map; a fresh map is put in so the in-memory
                // levels still carry over.
                if (inCacheMap == null) {
                    inCacheMap = new HashMap<String, ReGeocodeModel>();
                    inCache.put(currentMapEntry.getKey(), inCacheMap);
                }
                Iterator<Entry<String, ReGeocodeModel>> currentMapiterator = currentMap.entrySet().iterator();
                while (currentMapiterator.hasNext()) {
                    Entry<String, ReGeocodeModel> mapEntry = currentMapiterator.next();
                    if (mapEntry == null) {
                        continue;
                    }
                    if (!inCacheMap.containsKey(mapEntry.getKey())) {
                        inCacheMap.put(mapEntry.getKey(), mapEntry.getValue());
                    }
                }
            } else {
            	inCache.put(currentMapEntry.getKey(), currentMapEntry.getValue());
            }
        }
	    // The persisted object keeps the capacity it had when saved; a later lookup calls
	    // resizeCache to bring it back to the configured size.
	    reGeocodeCache.clear();
        reGeocodeCache = inCache;
    }
    
    /**
     * 将逆地址编码缓存存入SharedPreference，没有更新不保存
     */
    public final void saveCacheToSharedPreference() {
        if (CacheConfig.getCacheMode() == 1) {
            return;
        }
        LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
        		"saveCacheToSharedPreference, isCacheUpdate=" + cacheUpdated.get());        
        // The flag is cleared before the write is posted, so adds made during the write set it
        // again and cause another save later.
        if (cacheUpdated.get()) {
            cacheUpdated.set(false);
            // Both the copy and the write run on the background handler; only the copy holds this
            // object's lock.
            BackgroundHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                	LRUCache<String, Map<String, ReGeocodeModel>> copyCache;
                	copyCache = cloneCache();
                	writeCacheToSharedPreference(copyCache);
                }
            });
        }
    }
    
    private synchronized LRUCache<String, Map<String, ReGeocodeModel>> cloneCache() {
    	// Setting the save time here, on the background thread, is what the 30-second check in
    	// addReGeocodeResult compares against.
    	lastSaveTime = System.currentTimeMillis();
    	long begin = System.currentTimeMillis();
        LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
            "cloneLRUCache, startTime=" + begin);
    	LRUCache<String, Map<String, ReGeocodeModel>> rectCache = 
    							new LRUCache<String, Map<String, ReGeocodeModel>>(reGeocodeCache.getmCacheSize());    	
        Iterator<Entry<String, Map<String, ReGeocodeModel>>> iterator = 
                        reGeocodeCache.entrySet().iterator();
        while (iterator.hasNext()) {
        	Entry<String, Map<String, ReGeocodeModel>> entry = iterator.next();
            // latttitude + longtitude 生成的网格
            if (entry == null) {
                Log.d("ReGeoCacheManager", "initCacheMap, entry == null");
                continue;
            }
            // 网格内各等级数据的map
            Map<String, ReGeocodeModel> rectMap = entry.getValue();

            // New inner maps, with each model cloned, keep later in-place puts from
            // addReGeocodeResult out of the snapshot being serialized.
            Map<String, ReGeocodeModel> newRectMap = new HashMap<String, ReGeocodeModel>();
            Iterator<Entry<String, ReGeocodeModel>> rectIterator =
                            rectMap.entrySet().iterator();
            while (rectIterator.hasNext()) {
            	Entry<String, ReGeocodeModel> currenEntry = rectIterator.next();
                if (currenEntry != null) {
                	ReGeocodeModel current = currenEntry.getValue();
                    	// Entries whose value is null are not checked for and would fail here.
                    	newRectMap.put(currenEntry.getKey(), current.clone());
                }
            }

            rectCache.put(entry.getKey(), newRectMap);
        }

    	LoggerFactory.getTraceLogger().info("ReGeoCacheManager", 
                         	"cloneLRUCache, spendTime=" + (System.currentTimeMillis() - begin));
    	return rectCache;
    }
    
    /**
     * 写入SharedPreference
     * @param inCache
     */
    private static void writeCacheToSharedPreference(LRUCache<String, Map<String, ReGeocodeModel>> inCache) {
    	//存入SharedPreference
        try{
        	long start = System.currentTimeMillis();
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager", 
                        "saveCacheToSP, starTime=" + start);
            // File and key names must match those in readCacheFromSharedPreference, or the saved
            // cache will never be read back.
            Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
            SharedPreferences sp = context.getSharedPreferences("regeocode_sp_filename",
                        Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // 将对象序列化
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Java serialization requires the LRUCache, its maps and every ReGeocodeModel to be
            // Serializable; otherwise the write throws and is only logged.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(inCache);
            // base64编码
            String str = Base64.encode(bos.toByteArray());
            // 关闭
            oos.close();
            bos.close();
            // The entire cache is stored as one Base64 string under a single key, replacing the
            // previous value.
            editor.putString("regeocode_sp_keyname", str);
            // 提交
            editor.commit();
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager",
                 "saveCacheToSP, time spend =" 
                + (System.currentTimeMillis() - start));
        } catch(Throwable e){
            // Any failure, including errors, is logged and swallowed; since the flag was already
            // cleared, nothing is written again until the next add sets it.
            LoggerFactory.getTraceLogger().error("ReGeoCacheManager", 
            		"saveCacheToSP error, msg=" + e);
        }
    } 
    
    private static LRUCache<String, Map<String, ReGeocodeModel>> readCacheFromSharedPreference(){
    	//读取缓存
    	LRUCache<String, Map<String, ReGeocodeModel>> cacheFromSP = null;
        try{
            long start = System.currentTimeMillis();
            LoggerFactory.getTraceLogger().info("ReGeoCacheManager", 
                        "getCacheFromSP, starTime=" + start);
            Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
            SharedPreferences sp = context.getSharedPreferences("regeocode_sp_filename", 
                        Context.MODE_PRIVATE);
            String result = sp.getString("regeocode_sp_keyname", "");
            // A missing value reads as an empty string, so a first run with nothing saved returns
            // null and no merge takes place.
            if(TextUtils.isEmpty(result)){
                return null;
            }
            // base64解码
            byte[] serialized = Base64.decode(result);
            ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The cast is unchecked; a stored object of another type only fails later, when its
            // entries are used.
            cacheFromSP = (LRUCache<String, Map<String, ReGeocodeModel>>) ois.readObject();
            ois.close();
            bais.close();

            LoggerFactory.getTraceLogger().info("ReGeoCacheManager", 
                         "getCacheFromSP, time spend =" 
                        + (System.currentTimeMillis() - start));
        }catch(Throwable e){
            LoggerFactory.getTraceLogger().error("ReGeoCacheManager", 
            		"getCacheFromSP, msg=" + e);
            // On any read or decode failure the constructor's empty cache is kept as is.
            return null;
        }
        return cacheFromSP;
    }

}
