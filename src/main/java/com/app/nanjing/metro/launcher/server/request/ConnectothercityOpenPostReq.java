/*
 * Wraps a ConnectOtherReqBO as the open-service request body.
 */
package com.app.nanjing.metro.launcher.server.request;

public class ConnectothercityOpenPostReq{

	/**
	 * 连通他城开通请求参数
	 */
	public ConnectOtherReqBO _requestBody;

}
