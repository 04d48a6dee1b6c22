/*
 * Other-city bill query parameters: city code, flow ID, fetch size and paging, all held as
 * strings.
 */
package com.app.nanjing.metro.launcher.server.request;

public class OtherCityBillReqBO{

	/**
	 * 城市编码
	 */
	public String areaCode;
	/**
	 * 读取的记录条数
	 */
	public String fetchSize;
	/**
	 * 流水号
	 */
	public String flowId;
	/**
	 * 页数
	 */
	public String pageNo;
	/**
	 * 每页的记录条数
	 */
	public String pageSize;

}
