/*
 * Wraps an AlipayGetalisdkparamGetReq as this request's body field.
 */
package com.app.nanjing.metro.launcher.server.request;

public class AlipayGetalisdkparamGetReqTotal{

	/**
	 * 获取支付宝参数请求参数
	 */
	public AlipayGetalisdkparamGetReq _requestBody;

}
