/*
 * Stand-in for the beehive template cache (outside code that can't be had): a user's refresh sound
 * switch is read from the app's SharedPreferences file "beehive_template" ("refresh_sound_<userId>",
 * on unless turned off).
 */
package com.alipay.mobile.beehive.template;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class TemplateCacheHelper {
    private static final TemplateCacheHelper INSTANCE = new TemplateCacheHelper();

    public static TemplateCacheHelper getInstance() {
        return INSTANCE;
    }

    public boolean isRefreshSoundOpen(String userId) {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("beehive_template", Context.MODE_PRIVATE)
                .getBoolean("refresh_sound_" + userId, true);
    }
}
