/*
 * Picks at most one vendor push channel for the device and builds its ThirdPartyPush. A
 * process-wide singleton keeps the application context. The first getThirdPush call asks
 * createInitializer for a matching initializer, resets each receiver component it names, then has
 * it create the push object, which is then cached. When no vendor matches, the result is null.
 */
package com.alipay.pushsdk.thirdparty;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alipay.pushsdk.thirdparty.huawei.HuaweiInitializer;
import com.alipay.pushsdk.thirdparty.huawei.HuaweiThirdPush;
import com.alipay.pushsdk.thirdparty.xiaomi.XiaoMiHelper;
import com.alipay.pushsdk.thirdparty.xiaomi.XiaoMiInitializer;
import com.alipay.pushsdk.util.log.LogUtil;

public class ThirdPartyPushManager {
    private static ThirdPartyPushManager instance = null;

    private Context context;
    private ThirdPartyPush thirdPush;


    /**
     * Returns the shared manager; only the context from the very first call is used, and contexts
     * passed later are ignored.
     */
    public static ThirdPartyPushManager getInstance(Context cxt) {
        if (instance == null) {
            synchronized (ThirdPartyPushManager.class) {
                if (instance == null) {
                    instance = new ThirdPartyPushManager(cxt);
                }
            }
        }

        return instance;
    }

    private ThirdPartyPushManager(Context cxt) {
        // Keeping the application context stops the long-lived singleton from holding on to an
        // activity or service.
        this.context = cxt.getApplicationContext();
    }

    /**
     * Only a non-null push stays cached; when no vendor matched, the null result makes every later
     * call repeat the device checks.
     */
    public final ThirdPartyPush getThirdPush() {
        if (thirdPush == null) {
            synchronized (this) {
                thirdPush = initThirdPush();
            }
        }
        return thirdPush;
    }

    private ThirdPartyPush initThirdPush() {
        ThirdPartyPush push = null;

        LogUtil.e("start to initThirdpartyPush");

        final ThirdPartyInitializer initializer = createInitializer();
        if (initializer == null) {
            LogUtil.e("not match any init");
        } else {
            // Receivers are reset before the push object is created, so any runtime change to
            // their enabled state is cleared for the chosen vendor.
            for (String receiverClsName : initializer.getReceiverClassNames()) {
                disableComponent(context, receiverClsName);
            }
            push = initializer.createPush();
        }

        return push;
    }

    private ThirdPartyInitializer createInitializer() {
        ThirdPartyInitializer initializer = null;

        //先判断小米，如果不是小米的，判断HMS
        if (XiaoMiHelper.isShouldRegXiaoMi(context)) {
            initializer = new XiaoMiInitializer();
        } else if (HuaweiThirdPush.isAvailable(context)) {
            initializer = new HuaweiInitializer();
        }

        return initializer;
    }

    private static void disableComponent(Context context, String receiverClsName) {
        try {
            final ComponentName componentName = new ComponentName(context, receiverClsName);
            final PackageManager pckMgr = context.getPackageManager();
            // COMPONENT_ENABLED_STATE_DEFAULT drops a runtime override and falls back to the
            // manifest's enabled value; DONT_KILL_APP keeps the running process alive.
            pckMgr.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

            LogUtil.e("use default for component, class: " + receiverClsName);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

}
