/*
 * Plain stand-in for the quinox framework's start-up safeguard (host program): this host keeps no
 * record of crashed start-ups, so none is ever reported.
 */
package com.alipay.mobile.quinox.startup;

public class StartupSafeguard {
    private static final StartupSafeguard INSTANCE = new StartupSafeguard();

    public static StartupSafeguard getInstance() {
        return INSTANCE;
    }

    public boolean isStartupCrash() {
        return false;
    }
}
