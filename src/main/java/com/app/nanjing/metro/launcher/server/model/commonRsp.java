/*
 * Adds nothing to RpcCommonRsp; ConnectQrCodeRsp extends it to add a string.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class commonRsp extends RpcCommonRsp {

}
