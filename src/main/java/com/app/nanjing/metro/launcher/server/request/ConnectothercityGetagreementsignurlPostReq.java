/*
 * Wraps a ConnectOtherReqBO as the agreement-sign-URL request body.
 */
package com.app.nanjing.metro.launcher.server.request;

public class ConnectothercityGetagreementsignurlPostReq{

	/**
	 * 连通他城获取授权URL请求参数
	 */
	public ConnectOtherReqBO _requestBody;

}
