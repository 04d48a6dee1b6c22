package com.alipay.pushsdk.thirdparty.xiaomi;

import android.content.pm.PackageManager;

import com.alipay.pushsdk.thirdparty.ThirdPartyInitializer;
import com.alipay.pushsdk.thirdparty.ThirdPartyPush;
import com.alipay.pushsdk.util.log.LogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Collections;
import java.util.List;

/**
 * Supplies the Xiaomi receiver and creates the push object that registers with MiPush using the
 * meta-data xiaomi_appid and xiaomi_appkey; the register result arrives in XiaoMiMsgReceiver.
 */
public final class XiaoMiInitializer implements ThirdPartyInitializer {

    public XiaoMiInitializer() {
    }

    @Override
    public List<String> getReceiverClassNames() {
        // Xiaomi has exactly one receiver.
        return Collections.singletonList(XiaoMiMsgReceiver.class.getName());
    }

    @Override
    public ThirdPartyPush createPush() {
        // Every call returns a new object. Nothing is registered until initialize runs.
        return context -> {
            // Runs before registerPush, so whatever it sets up is already in place during
            // registration.
            XiaoMiHelper.initLogger(context);
            try {
                MiPushClient.registerPush(context, XiaoMiHelper.getAppId(context), XiaoMiHelper.getAppKey(context));
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e("xiaomi_appid or xiaomi_appkey missing", e);
            }
        };
    }
}
