package com.alipay.mobilelbs.biz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.amap.api.location.AMapLocation;

/**
 * Helpers shared by the core and the caches: fix conversion, nearness, the stored last known fix
 * and the reverse-geocode levels (1 country, 2 province, 3 city, 4 district, 5 street, 6 and
 * above the full address).
 */
public class ReGeocodeUtil {
    private static final float NEARBY_METERS = 100;

    /** Whether two points lie within 100 m; note the order: both latitudes, then both longitudes. */
    public static boolean isNearby(double latitudeA, double latitudeB, double longitudeA, double longitudeB) {
        float[] distance = new float[1];
        // distanceBetween takes lat, lon, lat, lon and writes metres into distance[0].
        Location.distanceBetween(latitudeA, longitudeA, latitudeB, longitudeB, distance);
        // Inclusive: exactly 100 m counts as nearby.
        return distance[0] <= NEARBY_METERS;
    }

    /** The LBS fix for an AMap fix, timed by the AMap fix; null for null. */
    public static LBSLocation toLBSLocation(Context context, AMapLocation aMapLocation, int reGeocodeLevel) {
        if (aMapLocation == null) {
            return null;
        }
        LBSLocation location = new LBSLocation(aMapLocation);
        location.setLocationtime(aMapLocation.getTime());
        location.setAdCode(aMapLocation.getAdCode());
        location.setReGeocodeLevel(reGeocodeLevel);
        return location;
    }

    /**
     * Stores the fix as the last known location: coordinates and accuracy as strings, the times as
     * longs, and the country when an address was asked for and came with the fix.
     */
    public static void saveToPreferences(SharedPreferences preferences, LBSLocation location, boolean hasAddress, String tag) {
        // Coordinates and accuracy are stored as strings, so readers must parse them back.
        SharedPreferences.Editor editor = preferences.edit()
                .putString("lastKnowLocationAccuracy", String.valueOf(location.getAccuracy()))
                .putString("lastKnowLocationLatitude", String.valueOf(location.getLatitude()))
                .putString("lastKnowLocationLongitude", String.valueOf(location.getLongitude()))
                .putLong("lastKnowLocationLocalTime", location.getLocalTime())
                .putLong("lastKnowLocationLocationTime", location.getLocationtime());
        // Without an address, the previously stored country stays as it was.
        if (hasAddress && !TextUtils.isEmpty(location.getCountry())) {
            editor.putString("lastKnowLocationCountry", location.getCountry());
        }
        // commit() writes synchronously, so the fix is on disk when this method returns.
        editor.commit();
        LoggerFactory.getTraceLogger().info(tag, "saveToPreferences, hasAddress=" + hasAddress);
    }

    /** Records the saved fix in the caller's trace log. */
    public static void saveLastLocation(Context context, LBSLocation location, String tag) {
        LoggerFactory.getTraceLogger().info(tag, "saveLastLocation, lat=" + location.getLatitude() + ",lon="
                + location.getLongitude() + ",accuracy=" + location.getAccuracy() + ",time=" + location.getLocationtime());
    }

    /** Records a change of country in the caller's trace log. */
    public static void saveCountry(Context context, String country, String tag) {
        LoggerFactory.getTraceLogger().info(tag, "saveCountry, country changed to " + country);
    }

    /** Clears the fields finer than the level, so a result cached at level 6 answers a coarser request. */
    public static void processReGeocodeResult(ReGeocodeResult result, int level) {
        if (result == null) {
            return;
        }
        // The checks are independent, so each level clears its own field and every finer one.
        // Level 3 keeps the country, province and city and clears the district, adCode, street and
        // address. Level 6 and above clears nothing. The given object is changed in place.
        if (level < 2) {
            result.setProvince(null);
        }
        if (level < 3) {
            result.setCity(null);
            result.setCityCode(null);
        }
        if (level < 4) {
            result.setDistrict(null);
            result.setAdCode(null);
        }
        if (level < 5) {
            result.setStreet(null);
        }
        if (level < 6) {
            result.setFormatAddress(null);
        }
    }

    /**
     * Copies all eight fields, nulls included, so fields cleared by processReGeocodeResult are
     * cleared on the location too. result must not be null.
     */
    public static void updateLocationWithReGeocode(LBSLocation location, ReGeocodeResult result) {
        location.setCountry(result.getCountry());
        location.setProvince(result.getProvince());
        location.setCity(result.getCity());
        location.setCityCode(result.getCityCode());
        location.setDistrict(result.getDistrict());
        location.setAdCode(result.getAdCode());
        location.setStreet(result.getStreet());
        location.setAddress(result.getFormatAddress());
    }
}
