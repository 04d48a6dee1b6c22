/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): the context an event is
 * delivered with (answers to the page's JavaScript go through it).
 */
package com.alipay.mobile.h5container.api;

public interface H5BridgeContext {
}
