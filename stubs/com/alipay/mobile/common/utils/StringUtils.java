/*
 * Stand-in for mPaaS's StringUtils (outside code that can't be had).
 */
package com.alipay.mobile.common.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
