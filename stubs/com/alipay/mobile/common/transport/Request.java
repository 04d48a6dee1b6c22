/*
 * Stand-in for the mPaaS transport request (outside code that can't be had): the URL of one
 * download.
 */
package com.alipay.mobile.common.transport;

public class Request {
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
