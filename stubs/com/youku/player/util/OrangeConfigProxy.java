/*
 * Stand-in for the Youku player's remote (Orange) config (outside code that can't be had): no
 * config is served, so every key gives its default.
 */
package com.youku.player.util;

public class OrangeConfigProxy {
    private static final OrangeConfigProxy INSTANCE = new OrangeConfigProxy();

    public static OrangeConfigProxy getInstance() {
        return INSTANCE;
    }

    public String getConfig(String namespace, String key, String defaultValue) {
        return defaultValue;
    }
}
