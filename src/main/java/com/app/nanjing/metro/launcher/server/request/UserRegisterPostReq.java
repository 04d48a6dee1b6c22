/*
 * Wraps a RegisterReq as the body of the registration request.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.RegisterReq;

public class UserRegisterPostReq{
	/**
	 * 注册请求参数实体
	 */
	public RegisterReq _requestBody;

}
