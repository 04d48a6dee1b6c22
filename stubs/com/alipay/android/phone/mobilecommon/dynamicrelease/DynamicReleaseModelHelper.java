/*
 * Stand-in for the dynamic-release engine's model helper (outside code that can't be had): a
 * bundle's description carries its size in bytes under "size".
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.os.Bundle;

public class DynamicReleaseModelHelper {
    public static long getBundleSize(Bundle bundle) {
        return bundle == null ? 0 : bundle.getLong("size");
    }
}
