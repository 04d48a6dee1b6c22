/*
 * Extends commonRsp, which adds nothing to RpcCommonRsp, and adds one string payload.
 */
package com.app.nanjing.metro.launcher.server.model;

public class ConnectQrCodeRsp extends commonRsp {
    public String data;//二维码
}
