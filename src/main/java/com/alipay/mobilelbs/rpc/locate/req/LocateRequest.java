package com.alipay.mobilelbs.rpc.locate.req;

import com.alipay.mobilelbs.common.service.facade.vo.CDMAInfo;
import com.alipay.mobilelbs.common.service.facade.vo.GSMInfo;
import com.alipay.mobilelbs.common.service.facade.vo.WifiInfo;

import java.util.List;

/**
 * A locate request: the caller's ids and the cells and access points it sees (as full entries, or
 * as bare BSSIDs).
 */
public class LocateRequest {
    public String appKey;
    public String utdid;
    public String apdid;
    public String mspTid;
    public String imei;
    public String imsi;
    public List<GSMInfo> gsmInfos;
    public List<CDMAInfo> cdmaInfos;
    public List<WifiInfo> wifiInfos;
    public List<String> bssids;
}
