/*
 * Wraps a QuickLoginBindReq as the body of the quick-login bind request.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.QuickLoginBindReq;

public class UserQuickloginbindPostReq{

	/**
	 * 快速绑定登录参数配置
	 */
	public QuickLoginBindReq _requestBody;

}
