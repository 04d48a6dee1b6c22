/*
 * Response extending RpcCommonRsp whose data field holds one userInfoModel profile.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

public class GetUserInfoRsp extends RpcCommonRsp {
    public userInfoModel data;
}
