/*
 * Response extending RpcCommonRsp whose data holds a QuickLoginSignRsp with the sign.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class QuickLoginSignResponse extends RpcCommonRsp{
    public QuickLoginSignRsp data;
}
