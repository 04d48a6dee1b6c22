/*
 * Batch number and message type for the read-sync GET request.
 */
package com.app.nanjing.metro.launcher.server.request;

public class MessageSyncreadbatchnoGetReq{

	/**
	 * 批量阅读消息号
	 */
	public String batchNO;
	/**
	 * 消息类型
	 */
	public String messageType;

}
