/*
 * Time-range and paging parameters for a transaction query, all held as strings.
 */
package com.app.nanjing.metro.launcher.server.request;

public class BillReq{

	/**
	 * 截至时间
	 */
	public String endTime;
	/**
	 * 请求页码数
	 */
	public String pageNo;
	/**
	 * 请求每页记录数
	 */
	public String pageSize;
	/**
	 * 起始时间
	 */
	public String startTime;

}
