/*
 * Carries a SendSmsReq body plus separate top-level area code, mobile number and secnes string
 * fields.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.SendSmsReq;

public class UserSendsmsPostReq{

	/**
	 * 普通发送短信请求参数
	 */
	public SendSmsReq _requestBody;
	/**
	 * 手机区号
	 */
	public String area;
	/**
	 * 手机号
	 */
	public String mobile;
	/**
	 * 使用场景
	 */
	public String secnes;

}
