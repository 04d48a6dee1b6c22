/*
 * Stand-in for the mPaaS transport's network-quality monitor (outside code that can't be had): no
 * quality is measured here, so the level is always unknown (-1).
 */
package com.alipay.mobile.common.transport.monitor.networkqos;

public class AlipayQosService {
    private static final AlipayQosService INSTANCE = new AlipayQosService();

    public static AlipayQosService getInstance() {
        return INSTANCE;
    }

    public int getQosLevel() {
        return -1;
    }
}
