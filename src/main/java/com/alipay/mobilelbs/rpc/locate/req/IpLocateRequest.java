package com.alipay.mobilelbs.rpc.locate.req;

/**
 * An IP locate request; the server locates the address the request comes from.
 */
public class IpLocateRequest {
    public String appKey;
}
