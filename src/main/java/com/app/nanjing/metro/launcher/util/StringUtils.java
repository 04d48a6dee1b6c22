/*
 * Null-tolerant string equality and whole-string pattern checks for phone numbers and passwords.
 */
package com.app.nanjing.metro.launcher.util;

import android.text.TextUtils;

/**
 * 字符串比较与校验。
 */
public class StringUtils {

    /**
     * 两个字符串相等(均为 null 也算相等)。
     */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Same result as isEqual.
     */
    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    /**
     * 11 位、以 1 开头的手机号。
     */
    public static boolean isPhoneNumber(String phone) {
        // matches must cover the whole string, so "13812345678" passes while "+8613812345678" and
        // 12-digit input fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 密码为 6-16 位字母或数字。
     */
    public static boolean isValidPassword(String password) {
        // Only ASCII letters and digits qualify; symbols, spaces and Chinese characters fail.
        return password != null && password.matches("[0-9A-Za-z]{6,16}");
    }
}
