/*
 * Response whose data is a list of BannerRsp, each itself an RpcCommonRsp.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

import java.util.List;

public class BannerResponse extends RpcCommonRsp {
    public List<BannerRsp> data;
}
