/*
 * Stand-in for the quinox framework's StringUtil (outside code that can't be had).
 */
package com.alipay.mobile.quinox.utils;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
