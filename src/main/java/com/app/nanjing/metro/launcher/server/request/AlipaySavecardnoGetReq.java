/*
 * Request parameters holding a single card number string.
 */
package com.app.nanjing.metro.launcher.server.request;

public class AlipaySavecardnoGetReq{

	/**
	 * 卡号
	 */
	public String cardNo;

}
