/*
 * Response extending RpcCommonRsp with a bare string in its data field.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class ForgetPwdRsp extends RpcCommonRsp {
    public String data;
}
