/*
 * Plain stand-in for the egg engine (outside code that can't be had): a single instance that can
 * be dropped and made again; the effects it would play are not rebuilt.
 */
package com.alipay.mobile.egg.chatapp;

public class EggMgr {
    private static EggMgr instance;

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    public static synchronized EggMgr getInstance() {
        if (instance == null) {
            instance = new EggMgr();
        }
        return instance;
    }
}
