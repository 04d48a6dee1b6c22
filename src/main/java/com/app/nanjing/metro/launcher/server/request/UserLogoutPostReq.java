/*
 * Holds an auth token and a delivery token for the logout request.
 */
package com.app.nanjing.metro.launcher.server.request;

public class UserLogoutPostReq{

	public String authToken;
	public String deliveryToken;

}
