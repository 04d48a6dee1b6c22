/*
 * Response extending RpcCommonRsp whose data field lists ConnectRsp city entries.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

import java.util.List;

public class ConnectCityResponse extends RpcCommonRsp {
    public List<ConnectRsp> data;
}
