/*
 * Stand-in for the mPaaS string helpers (outside code that can't be had).
 */
package com.alipay.mobile.common.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
