/*
 * Reads the app key and mPaaS API entries from the application's manifest meta-data. It trims each
 * value and caches the answer in a static map, so later calls for that key skip the package
 * manager.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.utils.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

public final class MpaasPropertiesUtil {
    private static Map<String, String> cache = new HashMap<String, String>();

    public static String getAppKey(Context context) {
        return getMetaData(context, "appkey");
    }

    public static String getMpaasApi(Context context) {
        return getMetaData(context, "mpaasapi");
    }

    private static String getMetaData(Context context, String key) {
        String result = null;
        // A key cached as null, because its value was blank or absent, also counts as present, so
        // later calls return null without another lookup.
        if (cache.containsKey(key)) {
            result = cache.get(key);
        } else {
            try {
                ApplicationInfo ai = null;
                try {
                    PackageManager pm = context.getPackageManager();
                    ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().error("MpaasPropertiesUtil", e.toString());
                }
                // When the application info could not be read, nothing is cached, so the next call
                // tries again.
                if (ai != null && ai.metaData != null) {
                    result = ai.metaData.getString(key);
                    // Whitespace-only values become null; for example, " abc " is stored as "abc".
                    if (result != null && !"".equals(result.trim())) {
                        result = result.trim();
                    } else {
                        result = null;
                    }
                    cache.put(key, result);
                }
            } catch (Throwable ex) {
                LogCatUtil.warn("MpaasPropertiesUtil", ex.toString());
                result = null;
            }
        }
        return result;
    }
}
