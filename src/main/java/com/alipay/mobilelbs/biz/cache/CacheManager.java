/*
 * Answers location and reverse-geocode lookups from two in-memory caches behind one lazily created
 * singleton: a location cache filled by setLBSLocationToCache and a ReGeoCacheManager filled by
 * setReGeocodeToCache. A reverse-geocode level of 0 is treated as 4, and only levels 1 to 8 ever
 * reach the reverse-geocode cache. getLBSModelFromCache chains both caches: it takes the recent
 * locations for an interval, looks for the first one with a cached address, and otherwise falls
 * back to the first location alone. saveReGeocodeToSharedPreference only forwards the request to
 * persist the address cache.
 */
package com.alipay.mobilelbs.biz.cache;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobilelbs.biz.model.LBSModel;
import com.alipay.mobilelbs.biz.util.ReGeocodeUtil;

import java.util.List;

/**
 * 缓存管理类
 */
public class CacheManager {
    private LocationCache locationCache;
    private ReGeoCacheManager reGeoCache;
    private static CacheManager instance;
    
    private CacheManager(){
        locationCache = new LocationCache();
        reGeoCache = new ReGeoCacheManager();
    }

    public static CacheManager getInstance(){
        if(instance == null){
            synchronized(CacheManager.class){
                if( instance == null){
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

	/**
	 * 从缓存中获取经纬度及逆地址编码
	 */
	public final LBSModel getLBSModelFromCache(final long interval, int regeoCode) {
		LoggerFactory.getTraceLogger().info("CacheManager", "getLBSLocationAndReGeocodeFromCache, " +
				"regeoCode=" + regeoCode + ",interval=" + interval);
		// Level 0 means "use the default", so a call with regeoCode 0 looks up level 4.
		if (regeoCode == 0) {
			regeoCode = 4;
		}
		LBSModel resultModel = new LBSModel();
		// A non-positive interval gives an empty model, not null, so callers must check its
		// location for null.
		if (interval <= 0) {
			return resultModel;
		}
		// 获取列表中最接近的经纬度
		List<LBSLocation> resultList = locationCache.getLocationListByInterval(interval);
		if (resultList.isEmpty()) {
			LoggerFactory.getTraceLogger().info("CacheManager", 
					"getLBSLocationAndReGeocodeFromCache, resultList == null || isEmpty");
			return resultModel;
		}
		// Kept as the fallback answer when no location in the list has a cached address.
		LBSLocation closestLocation = resultList.get(0);
		//将经纬度列表传入，取到有逆地址编码的经纬度
		if (regeoCode > 0 && regeoCode <= 8) {
			// Tries each location of the list in order and returns the first with a cached
			// address; that location object is updated with the address before it is returned.
			LBSModel cachedModel = reGeoCache.getReGeocodeResultByLocationList(resultList, regeoCode);
			if (cachedModel != null) {
				resultModel = cachedModel;
			}
		}
		//有缓存里获取经纬度和逆地址编码失败，则返回最接近的经纬度
		if (resultModel.getmLBSLocation() == null) {
			resultModel.setmLBSLocation(closestLocation);
		}
		return resultModel;
	}

	/**
	 * 获取最新一次的经纬度
	 */
	public final LBSLocation getLastLocationFromCache() {
		return locationCache.getLastLocation();
	}

    /**
	 * 获取最接近当前定位经纬度
	 */
	public final  LBSLocation getLBSLocationFromCache(final long interval) {
		// Unlike getLBSModelFromCache, this method returns null rather than an empty model when
		// nothing is found.
		if (interval <= 0) {
			return null;
		}
		List<LBSLocation> resultList = locationCache.getLocationListByInterval(interval);
		if (resultList.isEmpty()) {
			LoggerFactory.getTraceLogger().info("CacheManager", 
					"getLBSLocationFromCache, resultList == null || isEmpty");
			return null;
		}
		return resultList.get(0);
	}

	/**
	 * 保存经纬度
	 */
	public final void setLBSLocationToCache(LBSLocation lbsLocation) {
		if (lbsLocation == null) {
			LoggerFactory.getTraceLogger().info("CacheManager", 
					"setLBSLocationToCache, location == null");
		} else {
			LoggerFactory.getTraceLogger().info("CacheManager", "setLBSLocationToCache, " + 
					"lat=" + lbsLocation.getLatitude() + ", lon=" + lbsLocation.getLongitude());

			// Only the exact point (0, 0) is rejected as a missing fix; a location with just one
			// zero coordinate is still cached.
			if (lbsLocation.getLatitude() != 0 || lbsLocation.getLongitude() != 0) {
				locationCache.addLocation(lbsLocation);
			}
		}

	}

	/**
	 * 从缓存中获取该经纬度的逆地址编码
	 */
	public final ReGeocodeResult getReGeocodeFromCache(final double latitude, 
			final double longitude, int regeoCode) {
		LoggerFactory.getTraceLogger().info("CacheManager", 
				"getReGeocodeFromCache, regeoCode=" + regeoCode + ",lat=" + latitude 
		+ ",lon=" + longitude);
		if (regeoCode == 0) {
			regeoCode = 4;
		}
		ReGeocodeResult result = null;
		// A level outside 1..8 skips the lookup and returns null; the result is processed for the
		// requested level before being handed back.
		if (regeoCode <= 8 && regeoCode > 0) {
			result =
					 reGeoCache.getReGeocodeResultFromCache(latitude, longitude, regeoCode);
			ReGeocodeUtil.processReGeocodeResult(result, regeoCode);
		}
		return result;
	}

	/**
	 * 保存该经纬度的逆地址编码
	 */
	public final void setReGeocodeToCache(final double latitude, final double longitude, 
			final ReGeocodeResult reGeocodeResult, int regeoCode) {
		LoggerFactory.getTraceLogger().info("CacheManager", "setReGeocodeToCache, " +
				"lat=" + latitude + ",lon=" + longitude + ",regeoCode=" + regeoCode);
		if (reGeocodeResult == null) {
			LoggerFactory.getTraceLogger().info("CacheManager", "setReGeocodeToCache, result == null");
			return;
		}
		if (regeoCode == 0) {
			regeoCode = 4;
		}
		// Results at (0, 0) or with a level outside 1..8 are dropped without logging.
		if ((latitude != 0 || longitude != 0) && (regeoCode <= 8 && regeoCode > 0)) {
			reGeoCache.addReGeocodeResult(latitude, longitude, reGeocodeResult, regeoCode);
		}
	}

	/**
	 * 将逆地址编码结果存入SharedPreference
	 */
	public final void saveReGeocodeToSharedPreference() {
		LoggerFactory.getTraceLogger().info("CacheManager", "saveReGeocodeToSharedPreference");
		reGeoCache.saveCacheToSharedPreference();
	}
}
