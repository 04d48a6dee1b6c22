/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): a page's plugins; an event
 * goes to each plugin whose filter names its action, in registration order.
 */
package com.alipay.mobile.h5container.api;

import java.util.ArrayList;
import java.util.List;

public class H5PluginManager {
    private final List<H5Plugin> plugins = new ArrayList<>();
    private final List<H5EventFilter> filters = new ArrayList<>();

    public boolean register(H5Plugin plugin) {
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        plugins.add(plugin);
        filters.add(filter);
        return true;
    }

    public void dispatch(H5Event event, H5BridgeContext context) {
        for (int i = 0; i < plugins.size(); i++) {
            if (filters.get(i).hasAction(event.getAction()) && plugins.get(i).interceptEvent(event, context)) {
                return;
            }
        }
    }

    public void release() {
        for (H5Plugin plugin : plugins) {
            plugin.onRelease();
        }
        plugins.clear();
        filters.clear();
    }
}
