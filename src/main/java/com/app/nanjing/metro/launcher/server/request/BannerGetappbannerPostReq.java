/*
 * Wraps a BannerReqBO as the body of the banner request.
 */
package com.app.nanjing.metro.launcher.server.request;

import com.app.nanjing.metro.launcher.server.model.BannerReqBO;

public class BannerGetappbannerPostReq{

	public BannerReqBO _requestBody;

}
