/*
 * Stand-in for the xmedia helpers (outside code that can't be had): the default xNN config is used
 * and strings go to the native side as they are.
 */
package com.ant.phone.xmedia.api.utils;

public class OtherUtils {

    public static boolean useDefaultConfig() {
        return true;
    }

    public static String toNativeString(String value) {
        return value;
    }
}
