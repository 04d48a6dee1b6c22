package com.alipay.pushsdk.thirdparty;

import android.content.Context;

/**
 * A vendor push channel; initialize registers the device with the vendor.
 */
public interface ThirdPartyPush {
    /**
     * Registers this device with the vendor, using the given context.
     */
    void initialize(Context context);
}
