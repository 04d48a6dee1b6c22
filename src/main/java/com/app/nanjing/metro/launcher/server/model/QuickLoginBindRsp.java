/*
 * Response extending RpcCommonRsp; its data carries an authTokenModel holding the auth token.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class QuickLoginBindRsp extends RpcCommonRsp {

    public authTokenModel data;

}
