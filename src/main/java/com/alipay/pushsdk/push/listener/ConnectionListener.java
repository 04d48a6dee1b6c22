/*
 * Callback contract for a PushConnection becoming usable or being closed.
 */
package com.alipay.pushsdk.push.listener;

import com.alipay.pushsdk.push.connection.PushConnection;

public interface ConnectionListener {
	/**
	 * 已建立连接，可以传递数据
	 *
	 */
	public abstract void onConnect(PushConnection connection);

	/**
	 * 连接断开，不能传递数据
	 *
	 */
	public abstract void onDisconnect(PushConnection connection);

}
