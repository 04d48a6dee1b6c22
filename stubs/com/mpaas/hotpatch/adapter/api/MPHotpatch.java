/*
 * Stand-in for the mPaaS hot-patch adapter (outside code that can't be had).
 */
package com.mpaas.hotpatch.adapter.api;

public class MPHotpatch {
    public static void init() {
    }
}
