package com.alipay.mobilelbs.rpc.locate;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobilelbs.rpc.locate.req.IpLocateRequest;
import com.alipay.mobilelbs.rpc.locate.req.LocateRequest;
import com.alipay.mobilelbs.rpc.locate.resp.IpLocateResponse;
import com.alipay.mobilelbs.rpc.locate.resp.LocateResponse;

/**
 * The locate server's RPC facade: a position from the cells and Wi-Fi access points a device sees,
 * or a coarse one from its IP address.
 */
public interface LocateService {
    /**
     * The operation type names the server operation called. Renaming the Java method does not
     * change it.
     */
    @OperationType("alipay.mobilelbs.locate")
    LocateResponse locate(LocateRequest request);

    @OperationType("alipay.mobilelbs.ipLocate")
    IpLocateResponse ipLocate(IpLocateRequest request);
}
