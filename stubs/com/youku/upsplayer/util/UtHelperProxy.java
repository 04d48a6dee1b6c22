/*
 * Stand-in for the Youku video-info (UPS) library's statistics helper (outside code that can't be
 * had): it keeps the sender it is given.
 */
package com.youku.upsplayer.util;

import java.util.Map;
import java.util.Set;

public class UtHelperProxy {

    public interface UtEventSender {
        void register(Set<String> dimensionKeySet, Set<String> measureKeySet);

        void commit(Map<String, String> dimensions, Map<String, Double> measures);

        void sendEvent(Map<String, String> properties);
    }

    private static final UtHelperProxy INSTANCE = new UtHelperProxy();
    private UtEventSender sender;

    public static UtHelperProxy getInstance() {
        return INSTANCE;
    }

    public void init(String ccode, String appId, String appVersion, String clientIp, String utdid, UtEventSender sender) {
        this.sender = sender;
    }
}
