/*
 * Response extending RpcCommonRsp with a single string in its data field.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class authParamRsp extends RpcCommonRsp {
    public String data;
}
