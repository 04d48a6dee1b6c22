/*
 * Stand-in for the mPaaS log context (outside code that can't be had): the current user id.
 */
package com.alipay.mobile.common.logging.api;

public class LogContext {
    private volatile String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
