/*
 * Stores longs in the library's private preferences file; putLong2 writes with apply, which
 * updates memory at once and disk later, so a getLong right after it already sees the value.
 */
package com.zenvono.library.util;

import android.content.Context;

/**
 * Description：生码库的本地配置
 */
public class SharedPrefsUtil {
    private static final String PREFS_NAME = "zenvono_library";

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putLong2(Context context, String key, long value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
