package com.alipay.pushsdk.thirdparty;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks whether a vendor push service can be used on this device.
 */
public final class PushAvailabilityChecker {
    // package of the HMS core service
    private static final String HMS_PACKAGE = "com.huawei.hwid";

    /**
     * HMS push is available when the HMS core service is installed.
     */
    public static boolean isHmsAvailable(Context context) {
        try {
            // Flags 0 because only the package's existence matters. NameNotFoundException counts
            // as not installed.
            context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
