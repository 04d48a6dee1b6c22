/*
 * Stand-in for the xmedia remote config (outside code that can't be had): no xNN config is served.
 */
package com.ant.phone.xmedia.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static String getXnnConfig() {
        return "";
    }
}
