/*
 * Stand-in for the mPaaS push adapter (outside code that can't be had): init hands on to the push
 * SDK's PushStarter, registering the app with the key from the manifest meta-data ALIPUSH_APPKEY.
 */
package com.mpaas.mps.adapter.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alipay.pushsdk.PushStarter;
import com.alipay.pushsdk.util.MetaDataUtil;

public class MPPush {
    public static void init(Context context) {
        String appKey = null;
        try {
            appKey = MetaDataUtil.getMetaData(context, "ALIPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            // registered without a key
        }
        new PushStarter(context).registerApp(appKey);
    }
}
