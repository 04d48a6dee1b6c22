/*
 * Fits a picked image to the saved size: centerCrop chooses the region to keep, and scaleBitmap
 * resizes it with filtering.
 */
package com.app.nanjing.metro.launcher.widget.imagePicker.util;

import android.graphics.Bitmap;

/**
 * 图片缩放与裁剪。
 */
public class BitmapUtil {

    /**
     * 缩放到 width x height。
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 从中间裁出宽高比为 width:height 的最大区域,再缩放到 width x height。
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        // For example, a 4000x3000 bitmap with an 800x800 target gives scale = min(5, 3.75) =
        // 3.75. That crops 3000x3000 at offset (500, 0), which is then scaled to 800x800.
        float scale = Math.min(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);
        int cropWidth = Math.round(width * scale);
        int cropHeight = Math.round(height * scale);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return scaleBitmap(cropped, width, height);
    }
}
