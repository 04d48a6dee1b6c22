/*
 * Area code, card number, pay channel and return URL, shared by five request wrappers.
 */
package com.app.nanjing.metro.launcher.server.request;

public class ConnectOtherReqBO{

	public String areaCode;
	public String cardNo;
	public String payChannel;
	/**
	 * 返回url
	 */
	public String returnUrl;

}
