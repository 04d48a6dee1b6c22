/*
 * Stand-in for the mPaaS RPC exception (outside code that can't be had). Client errors are raised
 * by the transport (1 timeout, 2 no network or connection refused, 9 other I/O failure,
 * 13 interrupted); server errors carry the gateway's code.
 */
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    private final int code;
    private final boolean clientError;

    public RpcException(int code, String msg) {
        this(code, msg, true);
    }

    public RpcException(int code, String msg, boolean clientError) {
        super(msg);
        this.code = code;
        this.clientError = clientError;
    }

    public int getCode() {
        return code;
    }

    public boolean isClientError() {
        return clientError;
    }
}
