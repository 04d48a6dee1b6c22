/*
 * Stand-in for the mPaaS transport response (outside code that can't be had): the HTTP status of
 * one download.
 */
package com.alipay.mobile.common.transport;

public class Response {
    private final int code;

    public Response(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
