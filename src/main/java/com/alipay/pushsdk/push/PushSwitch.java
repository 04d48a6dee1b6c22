/*
 * Stores the device's push on/off switch in the private preferences file "alipush_switch".
 */
package com.alipay.pushsdk.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前设备消息推送功能的开关, 默认打开
 */
public final class PushSwitch {
	private final SharedPreferences prefs;

	public PushSwitch(Context context) {
		prefs = context.getSharedPreferences("alipush_switch", Context.MODE_PRIVATE);
	}

	public final boolean isEnabled() {
		return prefs.getBoolean("enabled", true);
	}

	/**
	 * @param state 开关状态, "0"为关闭, 其余为打开
	 */
	public final void setState(String state) {
		// For example, "0" stores false, while "1" or null store true.
		prefs.edit().putBoolean("enabled", !"0".equals(state)).apply();
	}
}
