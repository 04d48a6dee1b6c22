/*
 * Response extending RpcCommonRsp whose data lists VerifiedTypeModel name and code pairs.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

import java.util.List;

public class VerifiedTypeRsp extends RpcCommonRsp {
    public List<VerifiedTypeModel> data;

}
