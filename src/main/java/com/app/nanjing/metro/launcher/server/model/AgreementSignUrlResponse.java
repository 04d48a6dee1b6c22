/*
 * Response type extending RpcCommonRsp whose data field holds one AgreementSignUrlModel.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

/**
 * 支付宝协议签约connect页面response
 */
public class AgreementSignUrlResponse extends RpcCommonRsp{
    public AgreementSignUrlModel data;
}
