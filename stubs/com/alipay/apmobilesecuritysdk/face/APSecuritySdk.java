/*
 * Stand-in for the Alipay device-security SDK (outside code that can't be had): no device token is
 * issued here, so there is no token result.
 */
package com.alipay.apmobilesecuritysdk.face;

import android.content.Context;

public class APSecuritySdk {
    private static final APSecuritySdk INSTANCE = new APSecuritySdk();

    public static APSecuritySdk getInstance(Context context) {
        return INSTANCE;
    }

    public TokenResult getTokenResult() {
        return null;
    }

    public static class TokenResult {
        public String apdid;
    }
}
