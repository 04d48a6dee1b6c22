/*
 * Stand-in for the Youku player's remote config namespaces (outside code that can't be had).
 */
package com.youku.player.util;

public class OrangeNamespaceConfig {

    public static String getNetworkRetryConfig(boolean isHls) {
        return isHls ? "network_retry_config_hls" : "network_retry_config";
    }
}
