/*
 * Wraps a BillReq as the body of the bill query request.
 */
package com.app.nanjing.metro.launcher.server.request;

public class BillQuerybillbybuscloudPostReq{

	/**
	 * 交易流水查询请求实体
	 */
	public BillReq _requestBody;

}
