/*
 * Stand-in for the mPaaS hot-patch adapter (outside code that can't be had): at start it hands on to
 * the AndFix manager with the app's version name and debuggable flag.
 */
package com.mpaas.hotpatch.adapter.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alipay.euler.andfix.AlipayAndfixManager;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MPHotpatch {
    public static void init() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AlipayAndfixManager.createInstance(context).init(version, debug);
    }
}
