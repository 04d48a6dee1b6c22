/*
 * Response extending RpcCommonRsp whose data field is a list of BillModel records.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

import java.util.List;

public class BillRsp  extends RpcCommonRsp {

    public List<BillModel> data;
}
