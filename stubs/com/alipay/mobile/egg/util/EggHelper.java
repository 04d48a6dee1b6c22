/*
 * Stand-in for the egg module's helper (outside code that can't be had): the egg settings are the
 * app's SharedPreferences file "egg_config".
 */
package com.alipay.mobile.egg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class EggHelper {
    private static SharedPreferences sp() {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("egg_config", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static void setString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }
}
