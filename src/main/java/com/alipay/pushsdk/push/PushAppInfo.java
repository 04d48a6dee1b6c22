/*
 * Keeps the app's registration in the private preferences file "alipush_appinfo". Setters apply
 * their changes asynchronously, and getters return an empty string when nothing is stored.
 */
package com.alipay.pushsdk.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 持久化的应用注册信息: appId、appKey、设备标识和服务端下发的投递token
 */
public final class PushAppInfo {
	private final SharedPreferences prefs;

	public PushAppInfo(Context context) {
		prefs = context.getSharedPreferences("alipush_appinfo", Context.MODE_PRIVATE);
	}

	public final String getAppId() {
		return prefs.getString("app_id", "");
	}

	public final void setAppId(String appId) {
		prefs.edit().putString("app_id", appId).apply();
	}

	public final String getAppKey() {
		return prefs.getString("app_key", "");
	}

	public final void setAppKey(String appKey) {
		prefs.edit().putString("app_key", appKey).apply();
	}

	public final void setAppToken(String appToken) {
		prefs.edit().putString("app_token", appToken).apply();
	}

	/**
	 * 设备标识, 首次读取时生成
	 */
	public final synchronized String getDeviceId() {
		// The method is synchronized per instance, so concurrent first calls on one object create
		// and store only one id.
		String deviceId = prefs.getString("device_id", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", deviceId).apply();
		}
		return deviceId;
	}
}
