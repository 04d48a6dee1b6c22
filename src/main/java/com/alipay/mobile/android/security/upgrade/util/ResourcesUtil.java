/*
 * Looks up strings in the upgrade bundle's own resources, found by its BuildConfig bundle name
 * through the launcher's bundle context.
 */
package com.alipay.mobile.android.security.upgrade.util;

import com.alipay.mobile.android.security.upgrade.BuildConfig;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * 读取升级 bundle 自己的资源
 */
public class ResourcesUtil {

    public static String getString(int resId) {
        return LauncherApplicationAgent.getInstance().getBundleContext().getResourcesByBundle(BuildConfig.BUNDLE_NAME)
                .getString(resId);
    }
}
