/*
 * Wraps an alisdkParamRsp, itself an RpcCommonRsp, in another response's data field.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class alisdkParamDataRsp extends RpcCommonRsp {
    public alisdkParamRsp data;
}
