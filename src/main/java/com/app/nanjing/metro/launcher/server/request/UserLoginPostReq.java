/*
 * Wraps a LoginReq as the body of the login request.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.LoginReq;

public class UserLoginPostReq{

	/**
	 * 登录请求参数
	 */
	public LoginReq _requestBody;

}
