package com.alipay.mobilelbs.biz.util;

import android.text.TextUtils;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * The LBS caches' settings, read from the config service, and the grid the reverse-geocode cache
 * is keyed on.
 */
public class CacheConfig {

    /** A config value, or null when it is unset or there is no config service. */
    public static String getConfig(String key) {
        ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(ConfigService.class.getName());
        return configService == null ? null : configService.getConfig(key);
    }

    /** How many grid cells the reverse-geocode cache keeps; 0 turns it off. Default 100. */
    public static int getCacheSize() {
        return getIntConfig("regeocode_cache_size", 100);
    }

    /** 1 keeps the reverse-geocode cache in memory only; any other mode also stores it. Default 0. */
    public static int getCacheMode() {
        return getIntConfig("regeocode_cache_mode", 0);
    }

    /**
     * The grid cell a point lies in: cells of 0.001 degrees (about 100 m) up to level 6, and of
     * 0.0001 degrees for the finer levels 7 and 8.
     */
    public static String generateKey(double latitude, double longitude, int level) {
        // Level 7 and finer uses cells ten times smaller. Example: latitude 31.2304 at level 5
        // gives 31230, and at level 7 gives 312304. The scale is kept in the key, so keys for the
        // two grids never collide.
        int scale = level > 6 ? 10000 : 1000;
        // floor, not a cast, so cells keep one size across zero. -0.0005 at scale 1000 falls in
        // cell -1, where a cast would put it in 0.
        return (long) Math.floor(latitude * scale) + "_" + (long) Math.floor(longitude * scale) + "_" + scale;
    }

    private static int getIntConfig(String key, int defaultValue) {
        try {
            String value = getConfig(key);
            // Missing, empty or unparsable values give the default. Surrounding spaces are
            // allowed.
            return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
