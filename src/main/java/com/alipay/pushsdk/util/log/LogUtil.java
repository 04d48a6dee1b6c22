package com.alipay.pushsdk.util.log;

import android.util.Log;

/**
 * Push SDK logging to logcat under the "AliPush" tag.
 */
public final class LogUtil {
	private static final String TAG = "AliPush";

	/**
	 * Enables the debug-only entry points (built-in test messages).
	 */
	public static boolean DEBUG_ENABLE = false;

	public static String makeLogTag(Class<?> cls) {
		// For example, PushConnection gives "AliPush.PushConnection".
		return TAG + "." + cls.getSimpleName();
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(int priority, String tag, String msg) {
		// Logs with the caller's priority and tag, not TAG.
		Log.println(priority, tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

	public static void e(Throwable t) {
		// The message is t's toString, or "null" when t is null.
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void printErr(Throwable t) {
		e(t);
	}
}
