/*
 * Formatting helpers for 11-digit phone numbers and a width-weighted string length.
 */
package com.app.nanjing.metro.launcher.util;

/**
 * 手机号显示与字符长度。
 */
public class StringUtil {

    /**
     * 隐藏手机号中间四位:13812345678 显示为 138****5678。
     */
    public static String hidePhoneNumber(String phone) {
        // Strings longer than 11 are masked too, keeping everything from index 7 on, so a
        // 12-character input keeps its last 5.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 手机号按 3-4-4 分段:13812345678 显示为 138 1234 5678。
     */
    public static String formatPhone(String phone) {
        // Any input other than exactly 11 characters, or null, is returned unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /**
     * 字符长度:汉字等非 ASCII 字符计 2,其余计 1。
     */
    public static int getLength(String text) {
        int length = 0;
        // Throws NullPointerException when text is null. For example, "地铁A1" counts 2+2+1+1 = 6.
        for (int i = 0; i < text.length(); i++) {
            // Every char above 0x7F counts 2, accented Latin letters included.
            length += text.charAt(i) > 0x7f ? 2 : 1;
        }
        return length;
    }
}
