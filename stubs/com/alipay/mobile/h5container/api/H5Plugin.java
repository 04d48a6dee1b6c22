/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): a plugin that receives the
 * page events its filter names.
 */
package com.alipay.mobile.h5container.api;

public interface H5Plugin {
    void onPrepare(H5EventFilter filter);

    /** Returning true stops the event from reaching later plugins. */
    boolean interceptEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
