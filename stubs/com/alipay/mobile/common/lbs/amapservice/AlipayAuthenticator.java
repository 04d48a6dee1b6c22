/*
 * Stand-in for the AMap-app authenticator (outside code that can't be had): it asks the AMap app
 * for its encrypted Wi-Fi, cell and coarse location data. The AMap app is not here, so init
 * reports -1 and process returns no data.
 */
package com.alipay.mobile.common.lbs.amapservice;

import android.content.Context;
import android.os.Bundle;

public class AlipayAuthenticator {
    private static final AlipayAuthenticator INSTANCE = new AlipayAuthenticator();

    public static AlipayAuthenticator Instance() {
        return INSTANCE;
    }

    public void init(Context context, InitCallback callback) {
        callback.callback(-1);
    }

    public Bundle process(Bundle request) {
        return new Bundle();
    }

    public interface InitCallback {
        void callback(int result);
    }
}
