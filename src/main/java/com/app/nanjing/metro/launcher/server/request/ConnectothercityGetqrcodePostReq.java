/*
 * Wraps a ConnectOtherReqBO as the QR-code request body.
 */
package com.app.nanjing.metro.launcher.server.request;

public class ConnectothercityGetqrcodePostReq{

	/**
	 * 连通他城请求二维码请求参数
	 */
	public ConnectOtherReqBO _requestBody;

}
