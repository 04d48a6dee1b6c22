package com.alipay.pushsdk.util;

import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.data.NotifierInfo;

import org.json.JSONObject;

/**
 * Reads a pushed message ({"k": message key, "d": message data}) and hands it to the app's push
 * service (AliPushRcvService) by the given action.
 */
public class NotificationHelper {
	public static final String EXTRA_MSG_KEY = "push_msg_key";
	public static final String EXTRA_MSG_DATA = "push_msg_data";

	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	public static NotifierInfo parseNotifierInfo(JSONObject json) {
		NotifierInfo noteInfo = new NotifierInfo();
		// optString gives "" for a missing key, so a message without "k" or "d" yields empty
		// strings, not null.
		noteInfo.setMsgKey(json.optString("k"));
		noteInfo.setMsgData(json.optString("d"));
		return noteInfo;
	}

	public void showNotification(NotifierInfo noteInfo, String action) {
		Intent intent = new Intent(action);
		// setPackage keeps the intent inside this app. Because the category is the package name,
		// the service's intent filter must declare it.
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_MSG_KEY, noteInfo.getMsgKey());
		intent.putExtra(EXTRA_MSG_DATA, noteInfo.getMsgData());
		context.startService(intent);
	}
}
