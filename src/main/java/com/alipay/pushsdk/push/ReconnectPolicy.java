package com.alipay.pushsdk.push;

import com.alipay.pushsdk.push.connection.ConnectionSettings;

/**
 * Reconnect back-off. The retry count is -1 while no retry is pending; each scheduled retry counts
 * up and waits the reconnect time, doubled per retry up to 32 times.
 */
public final class ReconnectPolicy {
	/**
	 * Static, so all managers in the process share one back-off.
	 */
	private static int retryCount = -1;

	public static synchronized void reset() {
		retryCount = -1;
	}

	public static synchronized int getRetryCount() {
		return retryCount;
	}

	/**
	 * Counts one more retry and returns its delay in milliseconds (at least one second).
	 */
	static synchronized long nextDelay() {
		retryCount++;
		// Multiplication binds tighter than the shift. With a reconnect time of 5 s this gives
		// 5000, 10000, 20000, 40000, 80000, then 160000 ms for every later retry. A reconnect time
		// of 0 or less counts as 1 s.
		return Math.max(1, ConnectionSettings.getReconnectTime()) * 1000L << Math.min(retryCount, 5);
	}
}
