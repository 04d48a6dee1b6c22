/*
 * Handles push-service callbacks. Pass-through messages are parsed as JSON and either post a
 * logout event on the EventBus or appear as a notification. Delivery tokens from the built-in
 * channel or a third-party channel are saved through SystemSP.
 */
package com.app.nanjing.metro.launcher.push;

import android.text.TextUtils;

import com.alipay.pushsdk.content.AliPushRcvService;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.log.LogUtil;
import com.app.nanjing.metro.launcher.sp.SystemSP;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RecvMsgIntentService extends AliPushRcvService {

    /**
     * Created on the first non-empty message and reused for later ones.
     */
    private NotificationHelper notificationHelper;

    /**
     * 透传类消息在客户端接收到的内容。
     */
    @Override
    protected void handleActionReceived(String key, String value, boolean isLqdMsg) {
        LogUtil.debug("push_key:" + key);
        LogUtil.debug("push_value:" + value);
        if (!TextUtils.isEmpty(value)) {
            if (null == notificationHelper) {
                notificationHelper = new NotificationHelper(this);
            }
            try {
                JSONObject jsonObject = new JSONObject(value);
                // getString throws JSONException when id, title or content is missing, so such a
                // message is dropped after its stack trace is printed.
                String pushId = jsonObject.getString("id");
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");
                // Substring match: any id that contains pushLogout, e.g. pushLogout_1, logs the
                // user out and shows no notification.
                if (pushId.contains("pushLogout")) {
                    //pushId包含pushLogout时通知退出登录，其余消息显示为通知
                    EventManager.userByLogOut userByLogOut = new EventManager.userByLogOut();
                    // True marks this logout as coming from a push, unlike the token-error logout
                    // in RpcObserver, which sets false.
                    userByLogOut.fromUser = true;
                    EventBus.getDefault().post(userByLogOut);
                } else {
                    notificationHelper.showNotification(title, content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自建渠道的adToken
     */
    @Override
    protected void handleActionId(String adToken) {
        LogUtil.debug("自建渠道的adToken: " + adToken);
        SystemSP.getInstance().setDeliveryToken(adToken);
    }

    /**
     * 第三方渠道的adToken
     */
    @Override
    protected void handleActionThirdId(String adToken, int platformType) {
        LogUtil.debug("第三方渠道的adToken: " + adToken + "platformType: " + platformType);
        // Both token callbacks write the same preference, so the token that arrives last is the
        // one kept.
        SystemSP.getInstance().setDeliveryToken(adToken);
    }
}
