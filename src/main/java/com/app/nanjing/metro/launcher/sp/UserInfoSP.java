/*
 * Singleton over SPUtils for user session and account values kept in the "share_data" file, so
 * SPUtils.clear wipes them all. getInstance captures the application context on its first call
 * under the class lock, and each getter and setter then passes that context with a fixed key.
 */
package com.app.nanjing.metro.launcher.sp;

import android.content.Context;

import com.app.nanjing.metro.launcher.MockLauncherApplicationAgent;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;

public class UserInfoSP {
	private static UserInfoSP instance;
	private static Context appContext;
	public static synchronized UserInfoSP getInstance() {
		if (instance == null) {
			MockLauncherApplicationAgent agent = MockLauncherApplicationAgent.getInstance();
			appContext = agent.getApplicationContext();
			instance = new UserInfoSP();
		}
		return instance;
	}

	public String getUserToken() {
		// The String cast holds because a String default makes SPUtils read with getString; a
		// missing key gives an empty string.
		return (String)SPUtils.getValue(appContext, "user_token", "");
	}

	public void setUserToken(String userToken) {
		SPUtils.saveValue(appContext, "user_token", userToken);
	}

	public String getApdidToken() {
		return (String)SPUtils.getValue(appContext, "apdidToken", "");
	}

	public String getUserInfo() {
		return (String)SPUtils.getValue(appContext, "user_info", "");
	}

	public void setUserInfo(String userInfo) {
		SPUtils.saveValue(appContext, "user_info", userInfo);
	}

	public void setCurrentCity(String cityCode) {
		SPUtils.saveValue(appContext, "currentCity", cityCode);
	}
	public String getCurrentCity() {
		// With no saved city, falls back to the code from CityCode.CityCodeNj.
		return (String)SPUtils.getValue(appContext, "currentCity", CityCode.CityCodeNj.getCityCode());
	}

	public void setAlipayUserId(String userId) {
		SPUtils.saveValue(appContext, "alipayUserId", userId);
	}
	public String getAlipayUserId() {
		return (String)SPUtils.getValue(appContext, "alipayUserId", "");
	}

	public void setAlipayAccessToken(String token) {
		SPUtils.saveValue(appContext, "alipayAccessToken", token);
	}
	public String getAlipayAccessToken() {
		return (String)SPUtils.getValue(appContext, "alipayAccessToken", "");
	}
}
