/*
 * Stand-in for the mPaaS logging Base64 helper (outside code that can't be had): hands on to
 * android.util.Base64 without line breaks.
 */
package com.alipay.mobile.common.logging.util;

public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
