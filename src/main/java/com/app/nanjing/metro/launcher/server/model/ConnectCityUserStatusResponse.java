/*
 * Response extending RpcCommonRsp; its data carries a list of ConnectCityUserStatusModel city
 * status records.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

import java.util.List;

public class ConnectCityUserStatusResponse extends RpcCommonRsp{

    public List<ConnectCityUserStatusModel> data;
}
