/*
 * Adapter handed to UtHelperProxy that relays register, commit and sendEvent calls to the
 * UtEventSender held by a UtProxy. It reads utProxy.mUtEventSender on every call, so a later
 * change to that field takes effect. Each call is dropped silently while the field is null.
 */
package com.youku.playerservice.statistics.proxy;

import com.youku.upsplayer.util.UtHelperProxy;

import java.util.Map;
import java.util.Set;

final class UtEventForwarder implements UtHelperProxy.UtEventSender {
    final UtProxy utProxy;

    UtEventForwarder(UtProxy utProxy) {
        this.utProxy = utProxy;
    }

    @Override
    public final void register(Set<String> dimensionKeySet, Set<String> measureKeySet) {
        if (utProxy.mUtEventSender != null) {
            utProxy.mUtEventSender.register(dimensionKeySet, measureKeySet);
        }
    }

    @Override
    public final void commit(Map<String, String> dimensions, Map<String, Double> measures) {
        if (utProxy.mUtEventSender != null) {
            utProxy.mUtEventSender.commit(dimensions, measures);
        }
    }

    @Override
    public final void sendEvent(Map<String, String> properties) {
        if (utProxy.mUtEventSender != null) {
            utProxy.mUtEventSender.sendEvent(properties);
        }
    }
}
