/*
 * Response extending RpcCommonRsp whose data holds an authTokenModel with the token.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class LoginRsp extends RpcCommonRsp {

    public authTokenModel data;
}
