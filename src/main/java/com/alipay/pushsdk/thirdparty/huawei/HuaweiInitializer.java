/*
 * Supplies the HMS-specific pieces for the manager: the component class names to reset and a new
 * HuaweiThirdPush.
 */
package com.alipay.pushsdk.thirdparty.huawei;

import com.alipay.pushsdk.thirdparty.ThirdPartyInitializer;
import com.alipay.pushsdk.thirdparty.ThirdPartyPush;

import java.util.Arrays;
import java.util.List;

public final class HuaweiInitializer implements ThirdPartyInitializer {

    public HuaweiInitializer() {
        //Stub
    }

    @Override
    public List<String> getReceiverClassNames() {
        // HMS components whose enabled state is reset to the manifest default
        return Arrays.asList(
                "com.huawei.hms.update.provider.UpdateProvider",
                "com.huawei.hms.support.api.push.PushEventReceiver");
    }

    @Override
    public final ThirdPartyPush createPush() {
        // The returned push is not yet connected; initialize(Context) must be called on it before
        // it does anything.
        return HuaweiThirdPush.createInstance();
    }

}
