package com.alipay.mobilelbs.rpc.locate.resp;

/**
 * An IP locate answer: the city and province of the address and a coarse position.
 */
public class IpLocateResponse {
    public boolean success;
    public String cityName;
    public String cityAdCode;
    public String provinceName;
    /**
     * Primitive fields read 0 when absent, so check success first.
     */
    public double latitude;
    public double longitude;
    public double accuracy;
}
