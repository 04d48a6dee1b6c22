package com.alipay.mobilelbs.common.service.facade.vo;

/**
 * A CDMA cell: system, network and base station ids, signal (-1 when unknown).
 */
public class CDMAInfo {
    public int sid;
    public int nid;
    public int bsid;
    public int rssi;
}
