/*
 * Info type plus paging, with paging as nullable Integer objects.
 */
package com.app.nanjing.metro.launcher.server.request;

public class InfoGetAppinfoGetReq{

	public String infoType;
	public Integer pageNo;
	public Integer pageSize;

}
