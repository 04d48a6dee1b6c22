package com.youku.playerservice;

import android.os.Bundle;

/**
 * How the host sets up the player: user agent, player mode, extra switches and the host's
 * dynamic properties (such as login and VIP state).
 */
public class PlayerConfig {

    /** Answers a named property of the host, or null. */
    public interface DynamicProperties {
        Object call(String name);
    }

    private String userAgent = "";
    private int playerMode;
    private final Bundle extras = new Bundle();
    private DynamicProperties dynamicProperties;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getPlayerMode() {
        return playerMode;
    }

    public void setPlayerMode(int playerMode) {
        this.playerMode = playerMode;
    }

    public Bundle getExtras() {
        return extras;
    }

    public DynamicProperties getDynamicProperties() {
        return dynamicProperties;
    }

    public void setDynamicProperties(DynamicProperties dynamicProperties) {
        this.dynamicProperties = dynamicProperties;
    }
}
