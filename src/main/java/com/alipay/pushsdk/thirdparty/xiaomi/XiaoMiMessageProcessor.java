/*
 * Handles MiPush pass-through messages whose content is JSON describing a notification, shown with
 * the action <package>.push.action.SHOW_NOTIFICATION. A static initialized flag gates a one-time
 * device check on the first message. parseNotifierInfo separately rebuilds NotifierInfo from the
 * MiPushMessage serialized in an intent.
 */
package com.alipay.pushsdk.thirdparty.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.util.NotificationHelper;
import com.alipay.pushsdk.util.log.LogUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

/**
 * Turns Xiaomi pass-through message content into a notification via NotificationHelper.
 */
public final class XiaoMiMessageProcessor {
    /**
     * Set by the first processMessage call whatever the device check returns.
     */
    public static boolean initialized = false;

    private static void log(String str) {
        LogUtil.d("XiaoMiMsgAdapter>" + str);
    }

    //这个方法会在xiaomireceiver 的onReceivePassThroughMessage里调用
    //这个信息是直接发过来的数据，需要apmsdk自己处理
    public static void processMessage(Context context, MiPushMessage message) {
        if (message == null) {
            log("processMessage message is null");
            return;
        }

        NotifierInfo notifierInfo = null;
        log("processMessage " + message.toString());

        // Only the first call checks the device: if the check fails, that message is dropped, but
        // later messages skip the check and are processed.
        if (!initialized) {
            boolean shouldRegXiaoMi = XiaoMiHelper.isXiaoMiDevice();
            initialized = true;
            if (!shouldRegXiaoMi) {
                log("processMessage shouldRegXiaoMi is false");
                return;
            }
        }

        if (!TextUtils.isEmpty(message.getContent())) {
            try {
                // Empty content skips this block; malformed JSON or a failure while showing the
                // notification is caught and logged.
                JSONObject jsonObj = new JSONObject(message.getContent());
                NotificationHelper dataHelper = new NotificationHelper(context);
                notifierInfo = NotificationHelper.parseNotifierInfo(jsonObj);
                dataHelper.showNotification(notifierInfo, context.getPackageName() + ".push.action.SHOW_NOTIFICATION");
            } catch (Exception e) {
                LogUtil.printErr(e);
            }
        }
    }

    public static NotifierInfo parseNotifierInfo(Intent intent) {
        NotifierInfo notifierInfo = null;

        try {
            // A null intent or an extra of another type throws, which is caught here, so the
            // method returns null.
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            notifierInfo = NotifierInfo.create(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notifierInfo;
    }
}
