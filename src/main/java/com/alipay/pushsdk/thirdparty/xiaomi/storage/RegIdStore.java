/*
 * Keeps the MiPush regId under key "reg_id" in a private preferences file; getRegId returns null
 * until saveRegId runs, and apply writes to disk asynchronously.
 */
package com.alipay.pushsdk.thirdparty.xiaomi.storage;

import android.content.Context;

/**
 * Stores the MiPush regId.
 */
public final class RegIdStore {
    private static final String PREFS = "alipush_xiaomi";

    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reg_id", null);
    }

    public static void saveRegId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("reg_id", regId).apply();
    }
}
