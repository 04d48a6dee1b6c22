/*
 * Wraps a ConnectOtherReqBO as the auth-parameter request body.
 */
package com.app.nanjing.metro.launcher.server.request;

public class ConnectothercityGetauthparamPostReq{

	/**
	 * 连通他城获取授权参数请求参数
	 */
	public ConnectOtherReqBO _requestBody;

}
