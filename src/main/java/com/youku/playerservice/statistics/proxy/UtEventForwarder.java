package com.youku.playerservice.statistics.proxy;

import com.youku.upsplayer.util.UtHelperProxy;

import java.util.Map;
import java.util.Set;

/**
 * Passes UtHelperProxy events to the UtProxy's current sender; they are dropped while it is null.
 */
final class UtEventForwarder implements UtHelperProxy.UtEventSender {
    final UtProxy utProxy;

    UtEventForwarder(UtProxy utProxy) {
        this.utProxy = utProxy;
    }

    @Override
    public final void register(Set<String> set, Set<String> set1) {
        if (utProxy.mUtEventSender != null) {
            utProxy.mUtEventSender.register(set, set1);
        }
    }

    @Override
    public final void commit(Map<String, String> map, Map<String, Double> map1) {
        if (utProxy.mUtEventSender != null) {
            utProxy.mUtEventSender.commit(map, map1);
        }
    }

    @Override
    public final void sendEvent(Map<String, String> map) {
        if (utProxy.mUtEventSender != null) {
            utProxy.mUtEventSender.sendEvent(map);
        }
    }
}
