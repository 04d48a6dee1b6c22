/*
 * Singleton that reads and writes the delivery token in its own "sys_share_data" preferences file,
 * so SPUtils.clear on "share_data" leaves it alone. The application context is captured only in
 * getInstance, so instances should be obtained through it before the token methods run.
 */
package com.app.nanjing.metro.launcher.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.nanjing.metro.launcher.MockLauncherApplicationAgent;

public class SystemSP {
	private static SystemSP instance;
	private static Context appContext;
	private final String sharedPrefsName = "sys_share_data"; //系统存储
	public static synchronized SystemSP getInstance() {
		if (instance == null) {
			MockLauncherApplicationAgent agent = MockLauncherApplicationAgent.getInstance();
			appContext = agent.getApplicationContext();
			instance = new SystemSP();
		}
		return instance;
	}

	public String getDeliveryToken() {
		SharedPreferences prefs = appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
		// Returns an empty string until a token has been saved.
		return prefs.getString("delivery_token","");
	}

	public void setDeliveryToken(String deliveryToken) {
		SharedPreferences prefs = appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("delivery_token", deliveryToken);
		editor.apply();
	}
}
