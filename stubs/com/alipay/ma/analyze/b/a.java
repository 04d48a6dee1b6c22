/*
 * Stand-in for the scan (MA) engine's result checks (outside code that can't be had, native side):
 * each check accepts a raw result of its own code kind with the data that kind needs.
 */
package com.alipay.ma.analyze.b;

import android.text.TextUtils;

import com.alipay.ma.common.b.f;

public class a {
    public static final int KIND_BAR = 1;
    public static final int KIND_DM = 2;
    public static final int KIND_GEN3 = 3;
    public static final int KIND_4G = 4;
    public static final int KIND_AR = 5;
    public static final int KIND_TB_ANTI_FAKE = 6;

    /** DM code. */
    public static boolean a(int kind) {
        return kind == KIND_DM;
    }

    /** Bar code with a known symbology. */
    public static boolean a(int kind, int format) {
        return kind == KIND_BAR && format >= 0;
    }

    /** Taobao anti-fake code with text. */
    public static boolean a(int kind, String text) {
        return kind == KIND_TB_ANTI_FAKE && !TextUtils.isEmpty(text);
    }

    /** AR marker. */
    public static boolean b(int kind, int format) {
        return kind == KIND_AR;
    }

    /** Third-generation code with text. */
    public static boolean b(int kind, String text, int format) {
        return kind == KIND_GEN3 && !TextUtils.isEmpty(text);
    }

    /** 4G code with text. */
    public static boolean c(int kind, String text, int format) {
        return kind == KIND_4G && !TextUtils.isEmpty(text);
    }

    /** Text of a bar code result. */
    public static String a(f result) {
        return result.f;
    }
}
