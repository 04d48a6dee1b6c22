/*
 * Stand-in for the mPaaS framework's activity helper (outside code that can't be had): the app
 * runs in the background while the framework tracks no top Activity.
 */
package com.alipay.mobile.framework.app.ui;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ActivityHelper {
    public static boolean isBackgroundRunning() {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get() == null;
    }
}
