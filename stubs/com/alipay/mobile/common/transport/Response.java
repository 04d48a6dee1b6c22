/*
 * Stand-in for the mPaaS transport response (outside code that can't be had): the answer to one
 * download (its HTTP status is not kept).
 */
package com.alipay.mobile.common.transport;

public class Response {
    public Response(int code) {
    }
}
