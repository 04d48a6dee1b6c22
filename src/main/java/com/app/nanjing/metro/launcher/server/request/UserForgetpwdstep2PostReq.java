/*
 * Wraps a ForgetPwdStep2Req as the body of the second forgot-password step.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.ForgetPwdStep2Req;

public class UserForgetpwdstep2PostReq{

	/**
	 * 忘记密码第二步
	 */
	public ForgetPwdStep2Req _requestBody;

}
