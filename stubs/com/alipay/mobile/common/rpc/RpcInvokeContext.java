/*
 * Stand-in for the mPaaS RPC invoke context (outside code that can't be had): the timeout and
 * request headers of one facade proxy. Headers are kept per calling thread and sent with that
 * thread's calls, so calls that overlap on other threads (each clearing and setting its own) never
 * see another call's cleared or half-set headers.
 */
package com.alipay.mobile.common.rpc;

import java.util.HashMap;
import java.util.Map;

public class RpcInvokeContext {
    private volatile long timeout = 30000L;
    private final ThreadLocal<Map<String, String>> requestHeaders = ThreadLocal.withInitial(HashMap::new);

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public void clearRequestHeaders() {
        requestHeaders.get().clear();
    }

    public void setRequestHeaders(Map<String, String> headers) {
        requestHeaders.get().putAll(headers);
    }

    /** A copy of the calling thread's headers, taken when a call is made. */
    public Map<String, String> getRequestHeaders() {
        return new HashMap<>(requestHeaders.get());
    }
}
