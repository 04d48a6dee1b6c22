package com.alipay.mobilelbs.common.service.facade.vo;

/**
 * A GSM cell: country and network codes, area and cell id, signal (-1 when unknown).
 */
public class GSMInfo {
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;
    public int rssi;
}
