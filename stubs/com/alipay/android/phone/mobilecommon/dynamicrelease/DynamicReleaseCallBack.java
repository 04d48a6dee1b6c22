/*
 * Stand-in for the dynamic-release engine's download callback (outside code that can't be had).
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

public abstract class DynamicReleaseCallBack {
    /** The download of the bundles ended with the engine's result code. */
    public void onFinish(ArrayList<String> bundles, long error) {
    }

    public abstract void onFinish(Map<String, Bundle> results, Exception e);
}
