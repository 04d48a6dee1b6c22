/*
 * Response extending RpcCommonRsp whose data field is a list of OtherCityBillModel entries.
 */
package com.app.nanjing.metro.launcher.server.model;

import com.app.nanjing.metro.launcher.server.RpcCommonRsp;

import java.util.List;

public class OtherCityBillResponse extends RpcCommonRsp {

    public List<OtherCityBillModel> data;
}
