/*
 * Stand-in for the dynamic-release engine's API-level check (outside code that can't be had):
 * patches are built for one Android API level, so when the level differs from the one stored at the
 * last start, the patches are cleaned.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.hotpatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alipay.euler.andfix.patch.PatchManager;

public class ApiLevelChanged {
    private static final String KEY = "hotpatch_api_level";

    public static void processApiLevelChanged(Context context, PatchManager patchManager) {
        SharedPreferences sp = context.getSharedPreferences("DynamicRelease", Context.MODE_PRIVATE);
        int last = sp.getInt(KEY, Build.VERSION.SDK_INT);
        if (last != Build.VERSION.SDK_INT) {
            patchManager.cleanPatches(true);
        }
        sp.edit().putInt(KEY, Build.VERSION.SDK_INT).apply();
    }
}
