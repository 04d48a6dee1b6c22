package com.alipay.pushsdk.thirdparty;

import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.util.log.LogUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * Forwards a tapped vendor notification: the tap opens the app's launch screen.
 */
public final class PushMessageForwarder {
    /**
     * Nothing has to be set up before forwarding in this SDK build.
     */
    public static void prepare() {
    }

    /**
     * Opens the app's launch activity for a tapped MiPush message. The message is only used in the
     * log.
     */
    public static void handleClickedMessage(Context context, MiPushMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the app has no launcher activity, the tap is logged and dropped.
        if (launch == null) {
            LogUtil.e("no launch activity for clicked message " + message);
            return;
        }
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
