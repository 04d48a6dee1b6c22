/*
 * Stand-in for the DexPatch engine's context (outside code that can't be had): a pure process is a
 * process without the framework; this host runs every process with it.
 */
package com.alipay.dexpatch;

public class DexPatchContext {
    public boolean isPureProcess() {
        return false;
    }
}
