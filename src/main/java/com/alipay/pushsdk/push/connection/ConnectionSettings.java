/*
 * Process-wide push connection settings live here in static fields, starting at keep-alive 180,
 * reconnect 10 and heart timeout 30. Every getter and setter is static synchronized on the class,
 * so a value set on one thread is seen by later reads on any other. Setters store what they are
 * given with no range check, so zero or negative values pass through unchanged.
 */
package com.alipay.pushsdk.push.connection;

/**
 * Connection settings the server config (packet 14) sets; times are in seconds.
 */
public final class ConnectionSettings {
	private static int keepLiveTime = 180;
	private static int reconnectTime = 10;
	private static int heartTimeout = 30;
	/**
	 * Both control flags start true and change only through their setters.
	 */
	private static boolean ctrlSelf = true;
	private static boolean ctrlAlways = true;
	/**
	 * Stays 0 until setLastConnectedTime is called; this class never records a connection on its
	 * own.
	 */
	private static long lastConnectedTime = 0;

	public static synchronized int getKeepLiveTime() {
		return keepLiveTime;
	}

	public static synchronized void setKeepLiveTime(int keepLiveTime) {
		ConnectionSettings.keepLiveTime = keepLiveTime;
	}

	public static synchronized int getReconnectTime() {
		return reconnectTime;
	}

	public static synchronized void setReconnectTime(int reconnectTime) {
		ConnectionSettings.reconnectTime = reconnectTime;
	}

	public static synchronized int getHeartTimeout() {
		return heartTimeout;
	}

	public static synchronized void setHeartTimeout(int heartTimeout) {
		ConnectionSettings.heartTimeout = heartTimeout;
	}

	public static synchronized boolean isCtrlSelf() {
		return ctrlSelf;
	}

	public static synchronized void setCtrlSelf(boolean ctrlSelf) {
		ConnectionSettings.ctrlSelf = ctrlSelf;
	}

	public static synchronized boolean isCtrlAlways() {
		return ctrlAlways;
	}

	public static synchronized void setCtrlAlways(boolean ctrlAlways) {
		ConnectionSettings.ctrlAlways = ctrlAlways;
	}

	public static synchronized long getLastConnectedTime() {
		return lastConnectedTime;
	}

	public static synchronized void setLastConnectedTime(long lastConnectedTime) {
		ConnectionSettings.lastConnectedTime = lastConnectedTime;
	}
}
