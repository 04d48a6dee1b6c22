/*
 * Wraps an UpdateUserInfoReq as the body of the user-info update request.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.UpdateUserInfoReq;

public class UserUpdateuserinfoPostReq{

	/**
	 * 修改用户信息请求参数
	 */
	public UpdateUserInfoReq _requestBody;

}
