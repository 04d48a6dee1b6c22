/*
 * Request parameters holding an authorization code and an area code.
 */
package com.app.nanjing.metro.launcher.server.request;

public class AlipayGetalisdkparamGetReq{

	/**
	 * 用户授权码
	 */
	public String auth_code;
	/**
	 * 城市编码
	 */
	public String areaCode;

}
