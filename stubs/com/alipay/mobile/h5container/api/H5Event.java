/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): an event a page sends to its
 * plugins, named by its action (e.g. "h5PageFinished").
 */
package com.alipay.mobile.h5container.api;

public class H5Event {
    private final String action;

    public H5Event(String action, H5Page target) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
