/*
 * Stand-in for the mPaaS AppInfo (outside code that can't be had): whether the app is a debuggable
 * build (the application's debuggable flag).
 */
package com.alipay.mobile.common.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppInfo {
    private final Context context;

    private AppInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppInfo createInstance(Context context) {
        return new AppInfo(context);
    }

    public boolean isDebuggable() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
