/*
 * Stand-in for the mPaaS logging API's process info (outside code that can't be had): the main
 * process is the one whose name has no ":suffix".
 */
package com.alipay.mobile.common.logging.api;

import android.app.Application;

public class ProcessInfo {
    public boolean isMainProcess() {
        String process = Application.getProcessName();
        return process == null || process.indexOf(':') < 0;
    }
}
