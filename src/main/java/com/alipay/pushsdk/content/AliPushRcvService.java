package com.alipay.pushsdk.content;

import android.app.IntentService;
import android.content.Intent;

import com.alipay.pushsdk.util.NotificationHelper;

/**
 * Base of the app's push service: the SDK starts it with the action
 * "{package}.push.action.REGISTRATION_ID" for a delivery token (own channel: extra "push_adtoken";
 * vendor channel: "push_thirdpartytoken" and "push_thirdchannel") and with
 * "{package}.push.action.SHOW_NOTIFICATION" for a pushed message.
 */
public abstract class AliPushRcvService extends IntentService {

	public AliPushRcvService() {
		// IntentService handles intents one at a time on a worker thread of this name.
		super("AliPushRcvService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Actions carry the app's own package name, so an app matches only intents meant for it.
		if ((getPackageName() + ".push.action.REGISTRATION_ID").equals(action)) {
			// If both tokens are present, only the own-channel one is handled. With neither, the
			// intent is dropped.
			if (intent.hasExtra("push_adtoken")) {
				handleActionId(intent.getStringExtra("push_adtoken"));
			} else if (intent.hasExtra("push_thirdpartytoken")) {
				// A missing channel extra gives 0, which no PushOsType uses.
				handleActionThirdId(intent.getStringExtra("push_thirdpartytoken"), intent.getIntExtra("push_thirdchannel", 0));
			}
		} else if ((getPackageName() + ".push.action.SHOW_NOTIFICATION").equals(action)) {
			// Messages from this action always pass false for isLqdMsg.
			handleActionReceived(intent.getStringExtra(NotificationHelper.EXTRA_MSG_KEY),
					intent.getStringExtra(NotificationHelper.EXTRA_MSG_DATA), false);
		}
	}

	protected abstract void handleActionReceived(String key, String value, boolean isLqdMsg);

	protected abstract void handleActionId(String adToken);

	protected abstract void handleActionThirdId(String adToken, int platformType);
}
