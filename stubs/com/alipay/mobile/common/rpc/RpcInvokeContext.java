/*
 * Stand-in for the mPaaS RPC invoke context (outside code that can't be had): the timeout and
 * request headers of one facade proxy, sent with each of its calls.
 */
package com.alipay.mobile.common.rpc;

import java.util.HashMap;
import java.util.Map;

public class RpcInvokeContext {
    private volatile long timeout = 30000L;
    private final Map<String, String> requestHeaders = new HashMap<>();

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public synchronized void clearRequestHeaders() {
        requestHeaders.clear();
    }

    public synchronized void setRequestHeaders(Map<String, String> headers) {
        requestHeaders.putAll(headers);
    }

    /** A copy of the headers, taken when a call is made. */
    public synchronized Map<String, String> getRequestHeaders() {
        return new HashMap<>(requestHeaders);
    }
}
