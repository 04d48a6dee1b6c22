/*
 * Compresses a bitmap in the given format and quality and returns the bytes as Base64 text.
 */
package com.app.nanjing.metro.launcher.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换。
 */
public class ImageUtil {

    /**
     * 按格式和质量压缩后转成 Base64 字符串。
     */
    public static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // NO_WRAP keeps the whole output on one line with no line breaks inside.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
