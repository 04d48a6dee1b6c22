/*
 * Stand-in for the mPaaS framework's LauncherActivityAgent (outside code that can't be had): the
 * agent the framework's launcher Activity runs at start.
 */
package com.alipay.mobile.framework;

import android.app.Activity;

public class LauncherActivityAgent {

    public void preInit(Activity activity) {
    }

    public void postInit(Activity activity) {
    }
}
