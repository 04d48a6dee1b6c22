/*
 * Extends RpcCommonRsp, adding accessToken and aliUid strings; nested in alisdkParamDataRsp.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class alisdkParamRsp extends RpcCommonRsp {
    public String accessToken;
    public String aliUid;
}
