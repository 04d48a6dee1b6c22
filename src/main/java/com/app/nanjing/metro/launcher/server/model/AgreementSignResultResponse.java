/*
 * Response type extending RpcCommonRsp whose public data field holds one AgreementSignResultModel.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

/**
 *支付宝协议签约结果response
 */
public class AgreementSignResultResponse extends RpcCommonRsp {
    public AgreementSignResultModel data;
}
