/*
 * Handles each intent on the IntentService worker thread. A debug intent shows the message it
 * carries; any other intent must carry an AliPushAppInfo. Non-empty ids are stored. Trigger "2"
 * first stores the switch state and may disconnect. A trigger event is then built and run, and
 * trigger "0" also initializes the third-party channel when one exists.
 */
package com.alipay.pushsdk.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.pushsdk.AliPushAppInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.push.trigger.NetTriggerEvent;
import com.alipay.pushsdk.push.trigger.SysTriggerEvent;
import com.alipay.pushsdk.push.trigger.TriggerEvent;
import com.alipay.pushsdk.push.trigger.UserTriggerEvent;
import com.alipay.pushsdk.thirdparty.ThirdPartyPush;
import com.alipay.pushsdk.thirdparty.ThirdPartyPushManager;
import com.alipay.pushsdk.util.NotificationHelper;
import com.alipay.pushsdk.util.log.LogUtil;

/**
 * 接收PushStarter发来的应用信息和触发类型: 保存appId/appKey, 设置开关, 按触发类型连接推送服务,
 * 应用注册(触发类型"0")时启动第三方渠道; 调试模式下展示内置消息
 */
public class AppInfoRecvIntentService extends IntentService {

	public AppInfoRecvIntentService() {
		super("AppInfoRecvIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// The debug action reads its NotifierInfo from an extra with the same name as the action.
		// It shows the message with the app's SHOW_NOTIFICATION action and skips all registration
		// handling.
		if ("com.mpaas.alipay.debug".equals(intent.getAction())) {
			NotifierInfo noteInfo = intent.getParcelableExtra("com.mpaas.alipay.debug");
			new NotificationHelper(this).showNotification(noteInfo, getPackageName() + ".push.action.SHOW_NOTIFICATION");
			return;
		}
		AliPushAppInfo appInfo = intent.getParcelableExtra("appinfo_parcelable");
		if (appInfo == null) {
			return;
		}
		PushAppInfo pushAppInfo = new PushAppInfo(this);
		// An empty value leaves the stored id unchanged.
		if (!TextUtils.isEmpty(appInfo.getAppId())) {
			pushAppInfo.setAppId(appInfo.getAppId());
		}
		if (!TextUtils.isEmpty(appInfo.getAppkey())) {
			pushAppInfo.setAppKey(appInfo.getAppkey());
		}

		String trigger = appInfo.getTrigger();
		PushManager pushManager = PushManager.getInstance(this);
		if ("2".equals(trigger)) {
			new PushSwitch(this).setState(appInfo.getState());
			// A new PushSwitch reads back the state just stored. With state "0" the channel
			// disconnects and no event runs.
			if (!new PushSwitch(this).isEnabled()) {
				LogUtil.d("push switched off, disconnect");
				pushManager.disconnect();
				return;
			}
		}
		TriggerEvent event = createEvent(trigger, pushManager);
		event.setTrigger(trigger);
		event.trackName = TriggerEvent.describeTrigger(trigger);
		event.runIfAllowed();

		if ("0".equals(trigger)) {
			ThirdPartyPush thirdPush = ThirdPartyPushManager.getInstance(this).getThirdPush();
			if (thirdPush != null) {
				thirdPush.initialize(getApplicationContext());
			}
		}
	}

	/**
	 * 用户触发 0-3, 网络变化 14, 其余为系统触发
	 */
	private static TriggerEvent createEvent(String trigger, PushManager pushManager) {
		// A null trigger also falls through to a SysTriggerEvent, because equals is called on the
		// constants.
		if ("0".equals(trigger) || "1".equals(trigger) || "2".equals(trigger) || "3".equals(trigger)) {
			return new UserTriggerEvent(pushManager);
		}
		if ("14".equals(trigger)) {
			return new NetTriggerEvent(pushManager);
		}
		return new SysTriggerEvent(pushManager);
	}
}
