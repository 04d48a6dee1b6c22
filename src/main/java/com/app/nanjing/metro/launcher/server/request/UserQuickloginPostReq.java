/*
 * Wraps a QuickLoginReq as the body of the quick-login request.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.QuickLoginReq;

public class UserQuickloginPostReq{

	/**
	 * 快速登录请求参数
	 */
	public QuickLoginReq _requestBody;

}
