/*
 * Wraps an OtherCityBillReqBO as the other-city bill request body.
 */
package com.app.nanjing.metro.launcher.server.request;

public class ConnectothercityGetothercitybillPostReq{

	/**
	 * 连通他城交易流水请求参数
	 */
	public OtherCityBillReqBO _requestBody;

}
