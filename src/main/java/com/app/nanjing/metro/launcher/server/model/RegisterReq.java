/*
 * Extends RpcCommonRsp yet also holds area, mobile, password and code strings next to an
 * authTokenModel data field.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class RegisterReq extends RpcCommonRsp {

    public String area;

    public String mobile;

    public String password;

    public String code;

    public authTokenModel data;
}
