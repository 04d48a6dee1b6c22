/*
 * Holds the single authorization code for the real-name info request.
 */
package com.app.nanjing.metro.launcher.server.request;

public class VerifiedGetrealnameinfoGetReq{

	/**
	 * 授权码
	 */
	public String authCode;
}
