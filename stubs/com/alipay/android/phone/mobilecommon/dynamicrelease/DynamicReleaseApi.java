/*
 * Plain stand-in for the mPaaS dynamic-release engine (outside code that can't be had): its server
 * is not rebuilt, so nothing is downloaded. A bundle exists when it is packaged with the app
 * (bundles/<name>.ap_, which the framework loads at start); requiring bundles ends at once, as
 * already downloaded when they all exist and as not found otherwise; installing existing bundles
 * succeeds and is remembered.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicReleaseApi {
    private static final DynamicReleaseApi INSTANCE = new DynamicReleaseApi();
    private final Set<String> installed = new LinkedHashSet<>();

    public static DynamicReleaseApi getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isBundleExist(List<String> bundleNames) {
        for (String name : bundleNames) {
            if (DynamicReleaseApi.class.getClassLoader().getResource("bundles/" + name + ".ap_") == null) {
                return false;
            }
        }
        return true;
    }

    public void requireBundle(final List<String> bundleNames, final DynamicReleaseCallBack callBack) {
        new Thread(() -> callBack.onFinish(new ArrayList<>(bundleNames), isBundleExist(bundleNames)
                ? DRConstants.BUNDLE_DOWNLOADEND : DRConstants.BUNDLE_NOT_FOUND), "DynamicRelease").start();
    }

    /** Blocks until the bundles are installed. */
    public synchronized Map<String, String> installBundle(List<String> bundleNames) {
        Map<String, String> result = new HashMap<>();
        if (isBundleExist(bundleNames)) {
            installed.addAll(bundleNames);
            result.put(DRConstants.BUNDLE_INSTALL_KEY, DRConstants.BUNDLE_INSTALL_RESULT_SUCCESS);
        } else {
            result.put(DRConstants.BUNDLE_INSTALL_KEY, DRConstants.BUNDLE_INSTALL_RESULT_FAIL);
        }
        return result;
    }

    /** The bundles installed in this run. */
    public synchronized List<String> getInstalledBundles() {
        return new ArrayList<>(installed);
    }
}
