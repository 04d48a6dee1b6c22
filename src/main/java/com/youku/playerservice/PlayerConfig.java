package com.youku.playerservice;

import android.os.Bundle;

/**
 * How the host sets up the player: extra switches and the host's dynamic properties (such as
 * login and VIP state). The user agent and player mode keep their defaults: empty and 0.
 */
public class PlayerConfig {

    /** Answers a named property of the host, or null. */
    public interface DynamicProperties {
        Object call(String name);
    }

    /**
     * userAgent and playerMode have no setters here, so they keep "" and 0.
     */
    private String userAgent = "";
    private int playerMode;
    /**
     * The Bundle is final and the getter returns it directly, so callers add switches by writing
     * into it.
     */
    private final Bundle extras = new Bundle();
    /**
     * Null until setDynamicProperties is called, so readers must check for null.
     */
    private DynamicProperties dynamicProperties;

    public String getUserAgent() {
        return userAgent;
    }

    public int getPlayerMode() {
        return playerMode;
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
