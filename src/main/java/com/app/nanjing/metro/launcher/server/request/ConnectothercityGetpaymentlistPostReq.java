/*
 * Wraps a ConnectOtherReqBO as the payment-list request body.
 */
package com.app.nanjing.metro.launcher.server.request;

public class ConnectothercityGetpaymentlistPostReq{

	/**
	 * 连通他城获取支付方式列表
	 */
	public ConnectOtherReqBO _requestBody;

}
