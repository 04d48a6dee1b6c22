/*
 * Wraps a ReportReq as the body of the report push request.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.ReportReq;

public class PushReportPostReq{

	/**
	 * 上报实体
	 */
	public ReportReq _requestBody;

}
